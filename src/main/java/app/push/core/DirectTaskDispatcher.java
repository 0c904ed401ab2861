/*
 * Dispatcher that stores an Executor; dispatch runs on the caller's thread and only queries the
 * completion's isCanceled.
 */
package app.push.core;

import java.util.concurrent.Executor;

/**
 * Direct task dispatcher
 */
public final class DirectTaskDispatcher<TResult> implements TaskDispatcher<TResult> {
    public Executor executor;

    public DirectTaskDispatcher(Executor executor, TaskLatch latch) {
        this.executor = executor;
    }

    @Override
    public final void dispatch(TaskCompletion<TResult> tTaskCompletion) {
        tTaskCompletion.isCanceled();
    }
}
