package app.crash.logging;

/**
 * @description : 上报日志对象
 */
public interface ReportLogger {

    /**
     * Send log
     *
     * @param signalCode log's signal code
     * @param tag        log's tag
     * @param title      log's title, Format: fieldName|fieldName|fieldName|fieldName...
     * @param body       log's body
     */
    void logEvent(int signalCode, String tag, String title, Object... body);
}
