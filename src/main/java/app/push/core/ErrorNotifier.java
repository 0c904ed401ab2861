/*
 * Runnable that passes a fixed error code and message to a Callback's onFailure when run, so the
 * report can be posted to another thread.
 */
package app.push.core;

/**
 * Error Notifier.
 */
public class ErrorNotifier implements Runnable {
    public final Callback listener;
    public final int errorCode;
    public final String errorMessage;

    public ErrorNotifier(PushSession pushSession, Callback listener, int errorCode, String errorMessage) {
        this.listener = listener;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        // A null listener makes run a no-op, so callers may pass null when nobody awaits the
        // result.
        if (listener != null) {
            listener.onFailure(errorCode, errorMessage);
        }
    }
}
