/*
 * Holds the main-thread stack parsed from an ANR trace, which toString prints.
 */
package crash.report.data;

public class AnrCrashData {
    public String mainTrace;

    @Override
    public String toString() {
        return "ANRCrashData{" +
                "mainTrace='" + mainTrace + '\'' +
                '}';
    }
}
