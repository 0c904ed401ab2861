/*
 * Process-wide switches read by CrashSdk. init checks the master switch first and returns when it
 * is off. installHandlers then reads the Java, native and ANR switches once to configure capture,
 * so set them before init. ANR capture is off by default, which makes CrashSdk start its own
 * AnrWatchdog instead.
 */
package app.crash;

import android.annotation.SuppressLint;

/**
 * @description : Crash捕获的开关
 */
public final class CrashConfig {

    // CrashCatch 总开关
    public boolean crashCatchEnabled = true;

    // JavaCrash 开关
    public boolean javaCrashEnabled = true;

    // Anr 开关
    public boolean anrCrashEnabled = false;

    // NativeCrash 开关
    public boolean nativeCrashEnabled = true;

    public static final class ConfigHolder {
        @SuppressLint("StaticFieldLeak")
        public static final CrashConfig instance = new CrashConfig();

        public static CrashConfig getInstance() {
            return instance;
        }
    }

    public static CrashConfig getInstance() {
        return ConfigHolder.getInstance();
    }


    public boolean isCrashCatchEnabled() {
        return crashCatchEnabled;
    }


    public boolean isAnrCrashEnabled() {
        return anrCrashEnabled;
    }


    public boolean isJavaCrashEnabled() {
        return javaCrashEnabled;
    }

    public boolean isNativeCrashEnabled() {
        return nativeCrashEnabled;
    }
}
