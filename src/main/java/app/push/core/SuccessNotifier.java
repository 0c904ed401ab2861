/*
 * Runnable that, under the owner's lock, reads the completion's result and releases the latch held
 * in owner.result when that field is set.
 */
package app.push.core;

/**
 * Success Notifier
 */
public class SuccessNotifier implements Runnable {
    public final TaskState owner;
    public final TaskCompletion task;

    public SuccessNotifier(TaskState owner, TaskCompletion task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (owner.lock) {
            // owner.result must be a TaskLatch here, or the cast before countDown fails.
            if (owner.result != null) {
                task.getResult();
                ((TaskLatch) owner.result).latch.countDown();
            }
        }
    }
}
