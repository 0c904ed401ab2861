/*
 * Success and failure methods that take identical arguments: code, status, content, scene, phase,
 * request id and start, end and duration values.
 */
package app.net.callback;

public interface ReportListener {
    void onReportSuccess(int code, int status, String content, String scene, int phase, String requestId, long startTime, long endTime, long duration);

    void onReportFailure(int code, int status, String content, String scene, int phase, String requestId, long startTime, long endTime, long duration);
}
