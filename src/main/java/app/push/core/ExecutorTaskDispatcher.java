/*
 * Dispatcher that hands each completion to its Executor wrapped in a DispatchRunnable, so handling
 * runs on that executor rather than on the calling thread.
 */
package app.push.core;

import java.util.concurrent.Executor;

/**
 * Executor-based dispatcher
 */
public final class ExecutorTaskDispatcher<TResult> implements TaskDispatcher<TResult> {
    /**
     * Reachable, along with source, by DispatchRunnable through the dispatcher passed to it.
     */
    public final Object lock = new Object();
    public TaskExecutor<TResult> source;
    public Executor executor;

    public ExecutorTaskDispatcher(Executor executor, TaskExecutor<TResult> raw) {
        this.source = raw;
        this.executor = executor;
    }

    @Override
    public final void dispatch(TaskCompletion<TResult> tTaskCompletion) {
        this.executor.execute(new DispatchRunnable(this, tTaskCompletion));
    }

}
