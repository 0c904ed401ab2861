package com.obronix.common.core.third;

import android.app.Application;

import com.quavatro.cyvozo.atom.AtomManager;

/** The atom parameters, kept by AtomManager. */
public class AtomImpl implements AtomInterface {
    @Override
    public void init(Application app) {
        AtomManager.getInstance().initAtom(app);
    }

    @Override
    public AtomManager.Builder getAtomBuilder() {
        return AtomManager.getInstance().getAtomBuilder();
    }

    @Override
    public void setUidSid(String uid, String sid) {
        getAtomBuilder().setUidSid(uid, sid).build();
    }
}
