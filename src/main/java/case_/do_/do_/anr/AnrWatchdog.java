package case_.do_.do_.anr;

import android.content.Context;
import android.os.SystemClock;

import cn.rongcloud.wrapper.watchdog.ApplicationNotResponding;

/**
 * Watches the main looper: posts a tick to it and, when the tick has not run after
 * {@link #TIMEOUT_MS} of uptime, reports the main thread's stack once, then waits for the looper
 * to run again before the next round.
 */
public final class AnrWatchdog extends Thread {

    public interface AnrListener {
        void onAnrDetected(ApplicationNotResponding error);
    }

    public static final long TIMEOUT_MS = 5000;
    public static final long CHECK_MS = 100;

    public final AnrListener listener;
    public final ThreadPoster poster = new LooperPoster();
    public volatile boolean ticked;

    public AnrWatchdog(AnrListener listener, Context context) {
        super("AnrWatchdog");
        setDaemon(true);
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                ticked = false;
                long posted = SystemClock.uptimeMillis();
                poster.post(() -> ticked = true);
                while (!ticked && SystemClock.uptimeMillis() - posted < TIMEOUT_MS) {
                    Thread.sleep(CHECK_MS);
                }
                if (!ticked) {
                    listener.onAnrDetected(new ApplicationNotResponding(poster.getThread2()));
                }
                while (!ticked) {
                    Thread.sleep(CHECK_MS);
                }
                Thread.sleep(CHECK_MS);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
