package cn.rongcloud.wrapper.watchdog;

/**
 * An ANR as a Throwable: it carries the stack of the thread that stopped responding.
 */
public class ApplicationNotResponding extends Throwable {

    public ApplicationNotResponding(Thread blocked) {
        super("Application Not Responding: " + blocked.getName());
        setStackTrace(blocked.getStackTrace());
    }

    /**
     * Drops the header line this class adds to a printed stack, keeping the stack lines.
     */
    public static String replaceTag(String stackText) {
        String tag = ApplicationNotResponding.class.getName();
        if (stackText == null || !stackText.startsWith(tag)) {
            return stackText;
        }
        int end = stackText.indexOf('\n');
        return end < 0 ? "" : stackText.substring(end + 1);
    }
}
