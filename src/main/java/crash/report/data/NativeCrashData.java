/*
 * Holds the fields of a native crash tombstone: the Java stack, abort message, code and native
 * backtrace. Each is copied verbatim from the parsed map and printed by toString.
 */
package crash.report.data;

public class NativeCrashData {
    public String javaStackTrace;
    public String abortMessage;
    public String code;
    public String backTrace;

    @Override
    public String toString() {
        return "NativeCrashData{" +
                "javaStackTrace='" + javaStackTrace + '\'' +
                ", abortMessage='" + abortMessage + '\'' +
                ", code='" + code + '\'' +
                ", backTrace='" + backTrace + '\'' +
                '}';
    }

}
