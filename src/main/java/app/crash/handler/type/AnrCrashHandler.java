/*
 * Supplies the ANR type string that BaseCrashHandler puts into debug file names and warnings.
 */
package app.crash.handler.type;

import app.crash.handler.BaseCrashHandler;

/**
 * ANR 崩溃回调
 */
public class AnrCrashHandler extends BaseCrashHandler {

    @Override
    public String getCrashType() {
        return "L-crash_anr-S";
    }
}
