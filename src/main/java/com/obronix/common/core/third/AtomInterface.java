package com.obronix.common.core.third;

import android.app.Application;

import com.quavatro.cyvozo.atom.AtomManager;

/** The atom parameters the common service sets. */
public interface AtomInterface {
    void init(Application app);

    AtomManager.Builder getAtomBuilder();

    void setUidSid(String uid, String sid);
}
