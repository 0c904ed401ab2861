/*
 * Two sink methods with identical arguments: code, status, content, scene, phase and start, end
 * and duration values.
 */
package app.net.callback;

public interface ReportSink {
    void onSink(int code, int status, String content, String scene, int phase, long startTime, long endTime, long duration);

    void onSinkError(int code, int status, String content, String scene, int phase, long startTime, long endTime, long duration);
}
