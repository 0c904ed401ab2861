/*
 * Two listener methods with the same code, status, content, scene, phase and timing values; only
 * the error form also carries a request id.
 */
package app.net.callback;

public interface MetricsListener {
    void onMetrics(int code, int status, String content, String scene, int phase, long startTime, long endTime, long duration);

    void onMetricsError(int code, int status, String content, String scene, int phase, String requestId, long startTime, long endTime, long duration);
}
