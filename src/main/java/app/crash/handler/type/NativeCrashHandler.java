/*
 * Supplies the native type string that BaseCrashHandler puts into debug file names and warnings.
 */
package app.crash.handler.type;

import app.crash.handler.BaseCrashHandler;

/**
 * Native 崩溃回调
 */
public class NativeCrashHandler extends BaseCrashHandler {
    @Override
    public String getCrashType() {
        return "L-crash_native-S";
    }
}
