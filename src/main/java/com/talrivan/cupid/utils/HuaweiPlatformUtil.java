/*
 * Reads platform data: a tracking id from an app-market content provider queried with this app's
 * package name, and system properties looked up by reflection with a shell `getprop` fallback and
 * cached in a static map. isSupportHuaweiPlatform uses the cached lookup of the EMUI version
 * property to decide support.
 */
package com.talrivan.cupid.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.io.IOUtils;
import com.quavatro.cyvozo.logger.recorder.IKLogRecorder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HuaweiPlatformUtil {

    public static final String TAG = "HuaweiPlatformUtil";
    public static final String PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/3";
    public static final int COLUMN = 0;
    public static final Pattern sNumberPattern = Pattern.compile("(\\d+)");

    /**
     * Caches every lookup, including empty or null results, so a missing property costs only one
     * reflective call and one shell run.
     */
    public static Map<String, String> sProperties = new HashMap<>();

    /**
     *
     * @return  result 华为市场追踪的渠道id
     */
    public static String getMarketTrackId() {
        String packgeName = GlobalContext.getPackageName();
        Uri uri = Uri.parse(PROVIDER_URI);
        String result = null;
        ContentResolver cr = GlobalContext.getContentResolver();
        Cursor cursor = null;
        try {
            // The package name goes in as the selection string, and the result is the first column
            // of the first row.
            cursor = cr.query(uri, null, packgeName, null, null);
            if (cursor != null) {
                // The return value is not checked, so an empty cursor makes getString throw; the
                // catch logs it and null is returned.
                cursor.moveToFirst();
                result = cursor.getString(COLUMN);
            }
        } catch (Exception e) {
            IKLogRecorder.e(TAG, "getMarketTrackId fail", e);
        } finally {
            if (cursor != null) IOUtils.closeQuietly(cursor);
        }

        return result;
    }

    /**
     * get system property value
     */
    public static String getProp(String key) {
        // Uses containsKey rather than a null check so that cached null or empty values still
        // count as hits.
        if(sProperties.containsKey(key)){
            return sProperties.get(key);
        }

        String value = getPropQuickly(key);
        // The reflective path returns "" both when the key is unset and when reflection fails, so
        // either case triggers the shell fallback.
        if( TextUtils.isEmpty(value)){
            value = getPropSlowly(key);
        }

        sProperties.put(key, value);

        return value;
    }

    public static String getPropQuickly(String key) {
        try {
            Class<?> rootClass = Class.forName("android.os.SystemProperties");
            Method getMethod = rootClass.getMethod("get", String.class, String.class);
            // The "" default makes an unset key come back as an empty string instead of null.
            return (String) getMethod.invoke(null, key, "");
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPropSlowly(String key) {
        BufferedReader reader = null;
        try {
            Process localProcess = Runtime.getRuntime().exec("getprop " + key);
            localProcess.waitFor();
            InputStream input = localProcess.getInputStream();
            reader = new BufferedReader(new InputStreamReader(input), 1024);
            // Only the first output line is returned; it is null if getprop printed nothing.
            return reader.readLine();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return "";
    }

    /**
     * 是否支持华为平台
     */
    public static boolean isSupportHuaweiPlatform() {
        String version = HuaweiPlatformUtil.getProp("ro.build.version.emui");
        if (TextUtils.isEmpty(version)) {
            return false;
        }

        try {
            Matcher matcher = sNumberPattern.matcher(version);
            // Takes the first run of digits, so "EmotionUI_4.1" gives 4 and false, while
            // "EmotionUI_9.1" gives true; a version with no digits is also true.
            if (matcher.find() && Integer.parseInt(matcher.group(1)) <= 4) {
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
