/*
 * Single-method contract for reacting to a TaskCompletion; implementations here either post work
 * to an Executor or inspect it directly.
 */
package app.push.core;

/**
 * Task dispatcher
 */
public interface TaskDispatcher<TResult> {
    void dispatch(TaskCompletion<TResult> task);
}
