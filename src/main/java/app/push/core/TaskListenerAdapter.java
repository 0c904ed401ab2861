package app.push.core;

/**
 * Listener backed by a {@link ResultHolder}.
 */
public class TaskListenerAdapter
        implements TaskListeners.Listener {
    public final ResultHolder callback;

    /**
     * Keeps the holder exactly as given; a null holder is accepted.
     */
    public TaskListenerAdapter(ResultHolder callback) {
        this.callback = callback;
    }
}
