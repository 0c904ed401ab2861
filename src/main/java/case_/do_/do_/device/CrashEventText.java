/*
 * Turns a CrashRecord's data into one string by branching on its runtime type. Java crashes give
 * their stack trace and ANRs give their main-thread trace, both returned unchanged and possibly
 * null. Native crashes give a joined text. Any other type, including null data, logs an error and
 * yields "".
 */
package case_.do_.do_.device;

import android.text.TextUtils;

import crash.report.dispatch.CrashRecord;
import crash.report.data.AnrCrashData;
import crash.report.data.JavaCrashData;
import crash.report.data.NativeCrashData;

/**
 * Builds a single text representation of a {@link CrashRecord} from its crash data.
 *
 * <p>Native crash data joins its non-empty parts (java stack trace, code, abort message and
 * back trace) with line breaks.
 */
public class CrashEventText {

    public static String buildCrashText(CrashRecord crashEvent) {
        String text = "";
        if (crashEvent.data instanceof JavaCrashData) {
            text = ((JavaCrashData) crashEvent.data).javaStackTrace;
        } else if (crashEvent.data instanceof NativeCrashData) {
            String javaStackTrace = ((NativeCrashData) crashEvent.data).javaStackTrace;
            String code = ((NativeCrashData) crashEvent.data).code;
            String abortMessage = ((NativeCrashData) crashEvent.data).abortMessage;
            String backTrace = ((NativeCrashData) crashEvent.data).backTrace;
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(javaStackTrace)) {
                // For example, a Java trace "T" and a back trace "B" with empty code and abort
                // message give "T\nB". Without a back trace, the text ends in a trailing "\n".
                builder.append(javaStackTrace).append("\n");
            }
            if (!TextUtils.isEmpty(code)) {
                builder.append(code).append("\n");
            }
            if (!TextUtils.isEmpty(abortMessage)) {
                builder.append(abortMessage).append("\n");
            }
            if (!TextUtils.isEmpty(backTrace)) {
                builder.append(backTrace);
            }
            text = builder.toString();
        } else if (crashEvent.data instanceof AnrCrashData) {
            text = ((AnrCrashData) crashEvent.data).mainTrace;
        } else {
            // Null data fails every instanceof test and also ends here.
            ErrorReporter.logError("the crashEvent.data is incorrect!");
        }
        return text;
    }
}
