package com.obronix.common.baselibcomponent.listener;

/** Told when the user logs out. */
public interface LoginStateListener {
    void onLoginOut();
}
