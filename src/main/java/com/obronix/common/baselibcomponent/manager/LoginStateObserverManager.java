package com.obronix.common.baselibcomponent.manager;

import com.obronix.common.baselibcomponent.listener.LoginStateListener;

import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners of the login state; the common service tells them of a logout. */
public class LoginStateObserverManager {
    private static final LoginStateObserverManager INSTANCE = new LoginStateObserverManager();

    private final CopyOnWriteArrayList<LoginStateListener> mListeners = new CopyOnWriteArrayList<>();

    public static LoginStateObserverManager getInstance() {
        return INSTANCE;
    }

    public void addLoginStateListener(LoginStateListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void notifyAllLoginOut() {
        for (LoginStateListener listener : mListeners) {
            listener.onLoginOut();
        }
    }
}
