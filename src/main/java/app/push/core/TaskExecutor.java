package app.push.core;

/**
 * Task execution process.
 */
public interface TaskExecutor<TResult> {
    /**
     * Same shape as TaskDispatcher; ExecutorTaskDispatcher holds one as source.
     */
    void dispatch(TaskCompletion<TResult> task);
}
