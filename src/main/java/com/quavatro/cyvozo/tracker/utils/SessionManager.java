package com.quavatro.cyvozo.tracker.utils;

import android.content.Context;

/**
 * 埋点会话 (md_session) 管理. A session is made by the generator the first time it is asked for and
 * then lasts as long as the process.
 */
public class SessionManager {

    public interface SessionGenerator {
        String newSession();
    }

    private static volatile SessionGenerator sGenerator;
    private static volatile String sSessionId;

    /**
     * Sets the generator of new sessions; the context is taken in the callers' form and not kept.
     */
    public static void setSessionGenerator(Context context, SessionGenerator generator) {
        sGenerator = generator;
    }

    /**
     * @return the current session, made on first use; "" while no generator is set
     */
    public static String getSessionId() {
        String session = sSessionId;
        if (session != null) {
            return session;
        }
        synchronized (SessionManager.class) {
            if (sSessionId == null) {
                SessionGenerator generator = sGenerator;
                if (generator == null) {
                    return "";
                }
                sSessionId = generator.newSession();
            }
            return sSessionId;
        }
    }

    /**
     * @return whether an Activity of the app is started (the UI is showing)
     */
    public static boolean isUIShowing() {
        return !ActivityHelper.getInstance().isBackground();
    }
}
