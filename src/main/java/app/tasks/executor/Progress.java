package app.tasks.executor;

/**
 * Read by ProgressTask through two separate calls, not one snapshot.
 */
public interface Progress {

    /**
     * Whether the tracked work has finished.
     */
    boolean isDone();

    /**
     * Current progress count.
     */
    int getCount();
}
