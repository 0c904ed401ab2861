/*
 * Result methods without a phase; only the success form carries a request id, otherwise both take
 * the same values.
 */
package app.net.callback;

public interface ResultCallback {
    void onResult(int code, int status, String content, String scene, String requestId, long startTime, long endTime, long duration);

    void onResultFailure(int code, int status, String content, String scene, long startTime, long endTime, long duration);
}
