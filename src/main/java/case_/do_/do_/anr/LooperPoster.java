/*
 * Implements ThreadPoster on an Android Handler. Tasks go onto the queue of the given looper, or
 * the main looper by default, and getThread2 reports the thread that drains that queue.
 */
package case_.do_.do_.anr;

import android.os.Handler;
import android.os.Looper;

public final class LooperPoster implements ThreadPoster{

    public final Handler handler;

    public LooperPoster() {
        this(Looper.getMainLooper());
    }

    public LooperPoster(Looper looper) {
        this.handler = new Handler(looper);
    }

    @Override
    public Thread getThread2() {
        return this.handler.getLooper().getThread();
    }

    @Override
    public void post(Runnable task) {
        this.handler.post(task);
    }


}
