/*
 * Carries the application context and auto-connect flag that PushInitTask copies into PushCore.
 */
package app.push.core;

import android.content.Context;

/**
 * Parameters for initialization.
 */
public class InitParams {
    /**
     * context
     */
    public Context context;
    public boolean autoConnect;

    public InitParams() {
    }

}
