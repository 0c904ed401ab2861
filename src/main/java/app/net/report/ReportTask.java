/*
 * Abstract task run with a context, a retry flag, a total count and three long values.
 */
package app.net.report;

import android.content.Context;

public abstract class ReportTask {
    public abstract void execute(Context context, boolean retry, int total, long start, long end, long traceId);
}
