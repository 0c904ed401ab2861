/*
 * Supplies the Java type string that BaseCrashHandler puts into debug file names and warnings.
 */
package app.crash.handler.type;

import app.crash.handler.BaseCrashHandler;

/**
 * Java 崩溃回调
 */
public class JavaCrashHandler extends BaseCrashHandler {
    @Override
    public String getCrashType() {
        return "L-crash_java-S";
    }
}
