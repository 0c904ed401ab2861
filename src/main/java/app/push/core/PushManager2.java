package app.push.core;

import android.content.Context;

/**
 * Push SDK API entry point.
 */
public class PushManager2 {
    public static final PushManager2 INSTANCE = new PushManager2();

    /**
     * get the unique instance of PushManager2
     *
     * @return the unique instance of PushManager2
     */
    public static PushManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * check whether push features are available
     *
     * @param context context
     * @return whether push features are available
     */
    public boolean checkPushAvailable(Context context) {
        return PushCore.INSTANCE.isPushAvailable(context);
    }

    /**
     * connect to the push server
     *
     * @param callback connect callback
     */
    public void connect(Callback<String> callback) {
        PushCore core = PushCore.INSTANCE;
        // Runs on a push thread. If init has not started, the callback gets ERROR_NOT_INITIALIZED
        // instead of a connect.
        core.runWhenInitialized(new ConnectTask(core, callback, false), callback);
    }

    /**
     * initiate the SDK.
     *
     * @param context     context
     * @param autoConnect automatically connect to the push server
     */
    public void init(Context context, boolean autoConnect) {
        PushCore core = PushCore.INSTANCE;
        InitParams params = new InitParams();
        // The application context is stored rather than the one passed in, so an Activity is not
        // retained.
        params.context = context.getApplicationContext();
        params.autoConnect = autoConnect;
        PushThreads.execute(new PushInitTask(core, params));
    }

}
