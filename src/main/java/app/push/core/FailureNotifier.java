/*
 * Runnable that, under the owner's lock, reads the completion's exception and releases the latch
 * held in owner.task when that field is set.
 */
package app.push.core;

/**
 * Failure Notifier
 */
public class FailureNotifier implements Runnable {
    public final TaskDispatcherWithCheck owner;
    public final TaskCompletion task;

    public FailureNotifier(TaskDispatcherWithCheck owner, TaskCompletion task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (owner.lock) {
            // owner.task must be a TaskLatch here, or the cast before countDown fails.
            if (owner.task != null) {
                task.getException();
                ((TaskLatch) owner.task).latch.countDown();
            }
        }
    }
}
