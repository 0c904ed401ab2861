/*
 * Builds a tag from the class name of the first caller outside PushLogger and passes the message
 * to printChunked, which walks long messages in 4000-character slices.
 */
package app.push.core;

/**
 * Log printing tool: PUSH.
 */
public class PushLogger {

    public static void logWithCaller(String msg) {
        // Frames from PushLogger are skipped; if every frame is PushLogger's, className stays
        // empty.
        StackTraceElement[] stackTraceElements = new Throwable().fillInStackTrace().getStackTrace();
        String className = "";
        for (int i = 0; i < stackTraceElements.length; i++) {
            if (!stackTraceElements[i].getClassName().equals(PushLogger.class.getName())) {
                String fullClassName = stackTraceElements[i].getClassName();
                // With no match, lastIndexOf gives -1, so the full name is kept.
                className = fullClassName.substring(fullClassName.lastIndexOf(46) + 1);
                break;
            }
        }
        printChunked("HonorPush_" + className, msg, null);
    }

    public static void printChunked(String tag, String msg, Throwable e) {
        int MESSAGE_MAX_LENGTH = 4000;

        if (msg.length() <= MESSAGE_MAX_LENGTH) {
        } else {
            // A 9000-character message gives slices 0–4000, 4000–8000 and 8000–9000.
            for (int i = 0; i < msg.length(); i += MESSAGE_MAX_LENGTH) {
                int end = i + MESSAGE_MAX_LENGTH;
                if (msg.length() > end) {
                    msg.substring(i, end);
                } else {
                    msg.substring(i);
                }
            }
        }
    }
}
