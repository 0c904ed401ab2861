/*
 * Callbacks that a tracker invokes to report background or foreground state.
 */
package app.lifecycle2;

public interface LifecycleListener {
    void onBackground();
    void onForeground();
}
