/*
 * Finds the name of the running process. getCurrentProcessName first asks the framework:
 * Application.getProcessName on API 28+, or ActivityThread.currentProcessName through reflection
 * on older releases. Only if that gives null or an empty string does it read /proc/self/cmdline.
 * Null means both sources failed.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

/**
 * 获取进程名称
 */

public class ProcessUtils {

    /*
     * 检测不到进程，返回null
     */
    public static String getCurrentProcessName(Context context) {
        // An empty string from the framework is treated like null and also triggers the /proc
        // fallback.
        String processName = getProcessNameByApplication(context);
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        return resolveLinuxProcessName();
    }

    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    public static String getProcessNameByApplication(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }

        try {
            // Below API 28 the hidden static ActivityThread.currentProcessName is called through
            // reflection; any failure is printed and turns into null.
            Class<?> activityThread = Class.forName("android.app.ActivityThread", true, Application.class.getClassLoader());
            Method method = activityThread.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            Object retVal = method.invoke(null);
            if (retVal instanceof CharSequence) {
                return retVal.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first NUL-terminated argument of /proc/self/cmdline, decoded as UTF-8, for
     * example "app:remote" from "app:remote\0…", or null if nothing could be read.
     */
    public static String resolveLinuxProcessName() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/proc/self/cmdline");
            int MAX_LEN = 256;
            byte[] buffer = new byte[MAX_LEN];
            int len = 0;
            int b;
            // The loop stops at the first NUL byte (read returns 0), at end of file (-1), or after
            // 256 bytes; because the byte is read before the length is checked, a 257th byte is
            // consumed and dropped.
            while ((b = fis.read()) > 0 && len < MAX_LEN) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                return new String(buffer, 0, len, Charset.forName("UTF-8"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
