/*
 * Single-method callback delivering an integer code and a uuid string.
 */
package app.net.callback;

public interface TokenCallback {
    void onToken(int code, String uuid);
}
