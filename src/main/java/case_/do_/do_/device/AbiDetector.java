/*
 * Labels the running process as 64-bit ("arm64") or 32-bit ("arm-v7a") and caches the label in a
 * static field. Below API 21, getAbi answers "arm-v7a" without probing. Otherwise it returns the
 * cached label or tries three probes in turn: the VMRuntime 64-bit flag, the Unsafe address size,
 * then the app's native library directory. A probe that fails reports "unknown", which sends
 * getAbi on to the next one.
 */
package case_.do_.do_.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import app.crash.CrashSdk;

import java.lang.reflect.Method;

public final class AbiDetector {
    /**
     * "unknown" also marks a value not yet detected, so a detection that ends as "unknown" is
     * retried on the next getAbi call.
     */
    public static String abi = "unknown";

    // Detect 32-bit or 64-bit by asking VMRuntime whether it is 64-bit.
    public static String getRuntimeAbi(){
        try {
            Class VMRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            Method getRuntime = VMRuntimeClass.getMethod("getRuntime");
            getRuntime.setAccessible(true);
            Object vmRuntime = getRuntime.invoke((Object)null);
            Method is64Bit = VMRuntimeClass.getMethod("is64Bit");
            is64Bit.setAccessible(true);
            Boolean result  = (Boolean)is64Bit.invoke(vmRuntime);
            if (result) {
                return "arm64";
            } else {
                return "arm-v7a";
            }
        } catch (Exception e) { }
        // Reached only when a reflective step throws, such as a missing class or method.
        return "unknown";
    }

    // Detect 32-bit or 64-bit by checking nativeLibraryDir
    public static String getNativeLibAbi(Context context) {
        if (context == null) {
            return "unknown";
        }
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String name = applicationInfo.nativeLibraryDir;
            // Any directory without "arm64", e.g. one ending in lib/x86, maps to "arm-v7a". A null
            // nativeLibraryDir throws and ends as "unknown".
            if (name.contains("arm64")) {
                return "arm64";
            } else {
                return "arm-v7a";
            }
        } catch (Exception e) { }
        return "unknown";
    }

    // Detect 32-bit or 64-bit by getting address size.
    public static String getUnsafeAbi(){
        try {
            Class unsafeClass = Class.forName("sun.misc.Unsafe");
            Method getUnsafe = unsafeClass.getMethod("getUnsafe");
            getUnsafe.setAccessible(true);
            Object unsafe = getUnsafe.invoke((Object)null);
            Method addressSize = unsafeClass.getMethod("addressSize");
            addressSize.setAccessible(true);
            Integer result  = (Integer)addressSize.invoke(unsafe);
            // Address size is in bytes: 8 means 64-bit, and any other size, such as 4, gives
            // "arm-v7a".
            if (result==8) {
                return "arm64";
            } else {
                return "arm-v7a";
            }
        } catch (Exception e) { }
        return "unknown";
    }

    public static String getAbi() {
        // 32-bit before api 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return "arm-v7a";
        }
        if (!abi.equals("unknown")) {
            return abi;
        }
        abi = getRuntimeAbi();
        if (!TextUtils.isEmpty(abi) && !abi.equals("unknown")) {
            return abi;
        }
        abi = getUnsafeAbi();
        if (!TextUtils.isEmpty(abi) && !abi.equals("unknown")) {
            return abi;
        }
        // This last probe reports "unknown" only for a null context or a thrown exception, so its
        // answer is returned as is.
        abi = getNativeLibAbi(CrashSdk.getInstance().getAppContext());
        if (!TextUtils.isEmpty(abi)) {
            return abi;
        }
        return "unknown";
    }
}
