/*
 * Plugs the atom service into app startup: before the application is created, it builds an
 * AtomServiceImpl around the Application and registers it, wrapped in an AtomServiceHolder, in the
 * shared ServiceRegistry under the AtomService key.
 */
package com.obronix.common.atom;

import android.app.Application;
import android.content.Context;

import com.obronix.common.atom.api.AtomService;
import com.obronix.common.atom.impl.AtomServiceImpl;

import app.sdk.lifecycle.callback.AppLifecycleListener;
import app.sdk.lifecycle.registry.ServiceRegistry;
import app.service.atom.AtomServiceHolder;

public class AtomComponent implements AppLifecycleListener {

    @Override
    public void attachBaseContext(Context base) {}

    @Override
    public short getPriority() {
        return 2000;
    }

    @Override
    public void beforeAppCreate(Application application) {
        AtomServiceImpl impl = new AtomServiceImpl(application);
        ServiceRegistry.getInstance().registerService(AtomService.class, new AtomServiceHolder(impl));
    }

    // Exposes the implementation as the AtomService interface.
    public static AtomService asAtomService(AtomServiceImpl impl) {
        // A plain upcast that returns the same object, not a wrapper.
        return impl;
    }
}
