// Stands in for Tencent Mars xlog's Xlog (native log writer, not runnable on the JVM).
package com.tencent.mars.xlog;

/**
 * The xlog writer's switches. The native writer is not here; the console switch is kept as the
 * writer keeps it.
 */
public class Xlog {
    private static volatile boolean sConsoleLogOpen;

    public static void setConsoleLogOpen(boolean isOpen) {
        sConsoleLogOpen = isOpen;
    }
}
