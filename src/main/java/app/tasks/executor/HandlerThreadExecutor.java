/*
 * Runs posted tasks one after another on its own Android HandlerThread. start() must come before
 * post(), because handler is null until then and again after stop(); execute() passes this
 * executor to TaskExecutors.
 */
package app.tasks.executor;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerThreadExecutor implements TaskExecutor {

    public final String name;
    public final int priority;

    public HandlerThread thread;
    public Handler handler;

    public HandlerThreadExecutor(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public void start() {
        thread = new HandlerThread(name, priority);
        thread.start();

        // getLooper() waits until the started thread has its looper, so posted tasks run on that
        // thread.
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void stop() {
        if (thread != null) {
            thread.quit();
            thread = null;
            handler = null;
        }
    }

    @Override
    public void post(ProgressTask task) {
        handler.post(task.task);
    }

    @Override
    public void execute(TaskCallback onBefore, Runnable r) {
        TaskExecutors.execute(this, onBefore, r);
    }
}
