// Stand-in for the Honor push client's connect request to the device's push service; the session
// stand-in never runs it.
package app.push.core;

public class RequestRunnable implements Runnable {
    public final PushSession session;
    public final boolean retry;

    public RequestRunnable(PushSession session, boolean retry) {
        this.session = session;
        this.retry = retry;
    }

    @Override
    public void run() {
    }
}
