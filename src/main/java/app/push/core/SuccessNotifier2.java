/*
 * Runnable that hands the stored result to the callback's onSuccess when run, doing nothing when
 * the callback is null.
 */
package app.push.core;

public class SuccessNotifier2 implements Runnable {
    public final Callback callback;
    public final Object result;

    public SuccessNotifier2(final PushSession session, final Callback callback, final Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override public void run() {
        if (null != callback) {
            callback.onSuccess(result);
        }
    }
}
