/*
 * Supplies one lazily created shared timer recorder: the static STOP and RECORD calls forward to
 * it, and it overrides both reporting hooks with empty bodies.
 */
package com.bytedance.labcv.core.util.timer_record;

public class LogTimerRecord extends TimerRecord {
    public static volatile LogTimerRecord sInstance;

    public LogTimerRecord() {
    }

    public static void STOP(String name) {
        getInstance().stop(name);
    }

    public static void RECORD(String name) {
        getInstance().record(name);
    }

    public static LogTimerRecord getInstance() {
        // Double-checked locking; the volatile field makes the second check see a fully built
        // instance, so concurrent first callers create only one.
        if (sInstance == null) {
            synchronized(LogTimerRecord.class) {
                if (sInstance == null) {
                    sInstance = new LogTimerRecord(1000, true, false);
                }
            }
        }

        return sInstance;
    }

    public LogTimerRecord(int iReportInterval, boolean bAverage, boolean includeStartTime) {
        super(iReportInterval, bAverage, includeStartTime);
    }

    @Override
    public void recordAverage(String name, double duration, int cnt) {
    }

    @Override
    public void recordOnce(String name, long duration) {
    }
}
