/*
 * Runnable that starts a connection: when run it takes the session from PushCore and submits a
 * RequestRunnable carrying the retry flag, with the callback receiving the outcome.
 */
package app.push.core;

/**
 * Build a task for connecting to the push server.
 */
public class ConnectTask implements Runnable {
    public final PushCore core;
    public final Callback callback;
    public final boolean retry;

    public ConnectTask(PushCore core, Callback callback, boolean retry) {
        this.core = core;
        this.callback = callback;
        this.retry = retry;
    }

    @Override
    public void run() {
        // Read at run time, because PushInitTask assigns pushHandler only during init.
        PushSession pushHandler = core.pushHandler;
        Callback callback = this.callback;
        boolean retry = this.retry;
        pushHandler.submit(new RequestRunnable(pushHandler, retry), callback);
    }
}
