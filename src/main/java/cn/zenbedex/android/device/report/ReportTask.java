/*
 * A Runnable that sends one key/value report through Reporter.send and then tells an ErrorHandler
 * the outcome, so the send can be handed to any thread or executor.
 */
package cn.zenbedex.android.device.report;

import android.content.Context;

public class ReportTask implements Runnable {

    public final Context context;

    public final String key;

    public final String value;

    public final ErrorHandler handler;

    public final Reporter reporter;

    public ReportTask(Reporter reporter, Context context, String key, String value, ErrorHandler handler) {

        this.reporter = reporter;
        this.context = context;
        this.key = key;
        this.value = value;
        this.handler = handler;

    }

    @Override
    public void run() {
        // Because the catch takes any Throwable, Errors and exceptions thrown by onSuccess itself
        // also go to onError instead of escaping run.
        try {

            Reporter.send(reporter, context, key, value);

            // Reached only when sending did not throw
            handler.onSuccess();

        } catch (Throwable throwable) {

            handler.onError(throwable);

        }

    }

}
