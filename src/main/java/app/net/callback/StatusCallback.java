/*
 * Single-method callback delivering an integer code and a request id string.
 */
package app.net.callback;

public interface StatusCallback {
    void onStatus(int code, String requestId);
}
