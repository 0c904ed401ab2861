/*
 * Two payload methods with identical arguments: code, status, content, scene, phase and start, end
 * and duration values, with no request id.
 */
package app.net.callback;

public interface ReportPayload {
    void onPayload(int code, int status, String content, String scene, int phase, long startTime, long endTime, long duration);

    void onPayloadError(int code, int status, String content, String scene, int phase, long startTime, long endTime, long duration);
}
