/*
 * Holds, in the single enum instance's AtomicBoolean, whether the user is authenticated; it starts
 * false.
 */
package com.wellara.ikrisk.status;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用户认证数据
 */
public enum UserAuthStatus {
    INSTANCE;

    public final AtomicBoolean hasAuthed = new AtomicBoolean(false);

    UserAuthStatus() {

    }

    public boolean hasAuthed() {
        return hasAuthed.get();
    }

    public void setAuth(boolean authed) {
        hasAuthed.set(authed);
    }

}
