package com.obronix.common.atom.impl;

import android.app.Application;

import com.obronix.common.atom.api.AtomService;
import com.quavatro.cyvozo.atom.AtomManager;

import java.util.Map;

/**
 * Reads the atom parameters from AtomManager's model at each call, so later updates are seen.
 */
public class AtomServiceImpl implements AtomService {
    public final Application application;

    public AtomServiceImpl(Application application) {
        this.application = application;
    }

    @Override
    public Map<String, String> getAtomParamsAsMap() {
        return AtomManager.getInstance().getAtomModel().toMap();
    }
}
