/*
 * Process-wide singleton holding the state that init fills in: a started flag, the auto-connect
 * flag, the PushSession and a weak context reference. Other work waits on init through
 * runWhenInitialized.
 */
package app.push.core;

import android.content.Context;

import com.hihonor.push.sdk.internal.HonorPushErrorEnum;

import java.lang.ref.WeakReference;

public class PushCore {
    public static final PushCore INSTANCE = new PushCore();

    public volatile boolean initStarted = false;
    public volatile boolean connectPending = false;
    public PushSession pushHandler;
    public WeakReference<Context> contextRef;

    /**
     * contextRef is assigned only by PushInitTask, and get may return null once the context is
     * collected.
     */
    public Context getContext() {
        return contextRef.get();
    }

    public boolean isPushAvailable(Context context) {
        return HonorPushErrorEnum.SUCCESS.statusCode == PushChecker.checkAvailability(context);
    }

    /**
     * initStarted is checked on the PushThreads thread when the task runs, not at call time; if
     * init has not started, the runnable is dropped and a non-null callback gets
     * ERROR_NOT_INITIALIZED.
     */
    public final void runWhenInitialized(Runnable runnable, Callback<?> callback) {
        PushThreads.execute(new Runnable() {
            @Override
            public void run() {
                if (initStarted) {
                    runnable.run();
                } else {
                    if (callback != null) {
                        callback.onFailure(HonorPushErrorEnum.ERROR_NOT_INITIALIZED.getErrorCode(), HonorPushErrorEnum.ERROR_NOT_INITIALIZED.getMessage());
                    }
                }
            }
        });
    }
}
