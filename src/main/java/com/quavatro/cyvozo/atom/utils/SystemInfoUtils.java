/*
 * Reads Android system properties through reflection to detect a ROM by its SYSTEM_VERSION_VIVO
 * property. On that ROM it inspects a vendor permission manager to decide whether location
 * permission must still be requested. The reflective SystemProperties.get handle is looked up once
 * at class load and cached in a static field that getSystemProperty invokes. isVivoRom builds on
 * getSystemProperty, and needAskLocationPermissionVivo6 calls isVivoRom before any vendor
 * reflection, while isDebuggable reads the debuggable flag of the context held by AtomManager.
 */
package com.quavatro.cyvozo.atom.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.quavatro.cyvozo.atom.AtomManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * System info
 */

public class SystemInfoUtils {

    public static final String SYSTEM_VERSION_VIVO = "ro.vivo.os.version";

    /**
     * 判断 vivo 系统是否需要请求定位权限
     */
    public static boolean needAskLocationPermissionVivo6(Context context) throws Exception {
        // The first two checks return false outside that ROM or outside API 21 to 23, so the
        // vendor reflection runs only there.
        if (!isVivoRom()) {
            return false;
        }
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        String pkgName = context.getPackageName();
        // Reflection failures, such as a missing class, method or field, propagate to the caller,
        // and a null manager becomes an explicit exception.
        Class<?> vivoPermsManagerCls = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
        Method getVPMMethod = vivoPermsManagerCls.getDeclaredMethod("getVPM", android.content.Context.class);
        Object vivoPermsManager = getVPMMethod.invoke(null, context);
        if (null == vivoPermsManager) {
            throw new Exception("can't get VivoPermissionManager");
        }
        Method getBlocksMethod = vivoPermsManagerCls.getDeclaredMethod("getMonitorAppList");
        Method getTrustedMethod = vivoPermsManagerCls.getDeclaredMethod("getTrustedAppList");

        getBlocksMethod.setAccessible(true);
        getTrustedMethod.setAccessible(true);
        List blacks = (List) getBlocksMethod.invoke(vivoPermsManager);
        List trusted = (List) getTrustedMethod.invoke(vivoPermsManager);
        boolean isTrusted = false;

        // The monitored list is searched first. If it holds this package, that entry's permission
        // result for code 12 is compared with its WARNING value, and the method returns that
        // comparison without consulting the trusted list.
        if (null != blacks) {
            for (Object black : blacks) {
                if (null == black) {
                    continue;
                }
                Class<?> blackCls = Class.forName("com.vivo.services.security.client.VivoPermissionInfo");
                Field warning = blackCls.getDeclaredField("WARNING");
                warning.setAccessible(true);
                int defineValue = ((Integer) warning.get(black)).intValue();
                Class<?> clazz = black.getClass();
                Field packageName = clazz.getDeclaredField("mPackageName");
                packageName.setAccessible(true);

                if (pkgName.equals(packageName.get(black))) {
                    Method getPermissionResultMethod = clazz.getDeclaredMethod("getPermissionResult", int.class);
                    getPermissionResultMethod.setAccessible(true);
                    int result = ((Integer) getPermissionResultMethod.invoke(black, 12)).intValue();
                    return result == defineValue;
                }
            }
        }

        // Otherwise the answer is true unless the package appears in the trusted list. Null lists
        // and entries are skipped, so with no data the method reports that permission is needed.
        if (null != trusted) {
            for (Object trust : trusted) {
                if (null == trust) {
                    continue;
                }
                Class<?> trustCls = trust.getClass();
                Field packageName = trustCls.getDeclaredField("mPackageName");
                packageName.setAccessible(true);
                if (pkgName.equals(packageName.get(trust))) {
                    isTrusted = true;
                    break;
                }
            }
        }
        return !isTrusted;
    }

    /**
     * Initialized during class loading by the method below; it stays null when both lookups fail,
     * and every property read then returns null.
     */
    public static final Method getStringPropertyMethod = getStringPropertyMethod();

    @SuppressLint("PrivateApi")
    public static Method getStringPropertyMethod() {
        Method method = null;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            method = cls.getMethod("get", String.class);

        } catch (Exception e) {
            // Retries through the system class loader when the first lookup throws.
            try {
                ClassLoader cl = ClassLoader.getSystemClassLoader();

                Class cls = cl.loadClass("android.os.SystemProperties");
                method = cls.getMethod("get", String.class);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return method;
    }

    public static String getSystemProperty(String key) {
        String ret = null;

        if (getStringPropertyMethod != null) {
            try {
                // Invocation failures are swallowed and leave null. Non-null values are trimmed,
                // so a whitespace-only value becomes empty.
                ret = (String) getStringPropertyMethod.invoke(null, key);
                if (ret != null) {
                    ret = ret.trim();
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * vivo rom
     *
     * @return Boolean
     */
    public static boolean isVivoRom() {
        // True only when the property exists and is non-empty after trimming.
        return !TextUtils.isEmpty(getSystemProperty(SYSTEM_VERSION_VIVO));
    }


    /**
     * Returns false when AtomManager holds no context yet; otherwise it reports FLAG_DEBUGGABLE
     * from the app's ApplicationInfo.
     */
    public static boolean isDebuggable() {
        Context context = AtomManager.getInstance().getContext();
        if (context != null) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        }
        return false;
    }
}
