/*
 * Single-method callback delivering an integer code and a request id string.
 */
package app.net.callback;

public interface ErrorCallback {
    void onError(int code, String requestId);
}
