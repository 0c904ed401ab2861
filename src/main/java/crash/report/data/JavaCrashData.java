/*
 * Carries the raw Java stack trace copied from a tombstone's "java stacktrace" entry.
 */
package crash.report.data;

public class JavaCrashData {

    public String javaStackTrace;

    @Override
    public String toString() {
        return "JavaCrashData{" +
                "javaStackTrace='" + javaStackTrace + '\'' +
                '}';
    }
}
