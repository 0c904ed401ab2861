package app.push.core;

/**
 * Result of the task.
 */
public interface PushResult<TResult> {

}
