/*
 * Single-method callback delivering an integer code and a message string.
 */
package app.net.callback;

public interface MessageCallback {
    void onMessage(int code, String message);
}
