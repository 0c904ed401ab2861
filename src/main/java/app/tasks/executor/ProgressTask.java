/*
 * Pairs a Runnable with an optional Progress; with no source, progress reads as null and the task
 * never counts as done.
 */
package app.tasks.executor;

/**
 * A runnable task paired with an optional progress source.
 */
public final class ProgressTask {

    public final Progress source;
    public final Runnable task;

    public ProgressTask(Progress source, Runnable task) {
        this.source = source;
        this.task = task;
    }

    public Integer getProgress() {
        return source != null ? source.getCount() : null;
    }

    public boolean isDone() {
        return source != null && source.isDone();
    }
}
