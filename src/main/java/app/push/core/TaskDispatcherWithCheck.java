/*
 * Dispatcher that reacts only to unsuccessful completions by posting a FailureNotifier to its
 * executor, which releases the latch in its SyncToken; successful completions are ignored.
 */
package app.push.core;

import java.util.concurrent.Executor;

/**
 * Task dispatcher that notifies only for tasks that are not successful
 */
public final class TaskDispatcherWithCheck<TResult> implements TaskDispatcher<TResult> {
    public final Object lock = new Object();
    public SyncToken task;
    public Executor executor;

    public TaskDispatcherWithCheck(Executor executor, SyncToken raw) {
        this.task = raw;
        this.executor = executor;
    }

    @Override
    public final void dispatch(TaskCompletion<TResult> tTaskCompletion) {
        // The notifier runs on the executor, not on the dispatching thread, and takes the shared
        // lock before touching the token.
        if (!tTaskCompletion.isSuccessful()) {
            tTaskCompletion.isCanceled();
            this.executor.execute(new FailureNotifier(this, tTaskCompletion));
        }
    }

}
