/*
 * Reads Android system properties to identify the vendor ROM and its version, caching what it
 * finds. getProp first checks a shared map guarded by lock. On a miss it calls the hidden
 * SystemProperties.get through reflection and, if that gives an empty value, runs the getprop
 * command, then caches the result. getRom probes four vendor version keys and returns the first
 * non-empty one, otherwise ANDROID with "V" plus the SDK level. getRomInfo adds brand and model
 * and memoizes the result in sRomInfo.
 */
package com.quavatro.ikpush.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.quavatro.inke.base.track.utils.CollectionUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildProps {
    public static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    public static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    public static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    public static final String KEY_VERSION_VIVO = "ro.vivo.os.version";

    public static final String ROM_MIUI = "MIUI";
    public static final String ROM_EMUI = "EMUI";
    public static final String ROM_OPPO = "OPPO";
    public static final String ROM_VIVO = "VIVO";
    public static final String ROM_ANDROID = "ANDROID";


    /**
     * Property-name cache; empty results are stored too, so an unset property is not queried
     * again.
     */
    public static final Map<String, String> sProperties = new HashMap<>();
    /**
     * Guards every read and write of sProperties, since HashMap is not thread-safe.
     */
    public static final Object lock = new Object();
    /**
     * Captures the first run of digits in a version string.
     */
    public static final Pattern numberPat = Pattern.compile("(\\d+)");
    /**
     * Volatile so a RomInfo published by one thread is visible to others reading the fast path.
     */
    public static volatile RomInfo sRomInfo = null;

    public static RomInfo getRomInfo(Context context) {
        if (sRomInfo != null) {
            return sRomInfo;
        }
        String brand = android.os.Build.BRAND;
        String model = android.os.Build.MODEL;
        Pair<String, String> pair = getRom();
        String rom = pair.first;
        String version = pair.second;
        // support_vivo_intent is always passed as 1 from here.
        return sRomInfo = new RomInfo(brand, model, rom, version, 1);
    }

    public static void closeQuietly(Closeable target) {
        if (target != null) {
            try {
                target.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getProp(String propName) {
        // The lock covers only map access, not the lookup, so two threads missing the same key may
        // both query it and both store the result.
        synchronized (lock) {
            if (sProperties.containsKey(propName)) {
                return sProperties.get(propName);
            }
        }
        String ret = getPropQuickly(propName);
        // Empty covers both a reflection failure, which returns "", and a property that is unset.
        if (TextUtils.isEmpty(ret)) {
            ret = getPropSlowly(propName);
        }
        synchronized (lock) {
            sProperties.put(propName, ret);
        }
        return ret;
    }

    public static String getPropQuickly(String propName) {
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class, String.class);
            // The "" default makes an unset property come back empty rather than null.
            return (String) method.invoke(null, propName, "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPropSlowly(String propName) {
        BufferedReader br = null;
        try {
            // Pass the property name as a single argument
            Process p = Runtime.getRuntime().exec(new String[]{"getprop", propName});
            // Waits for the process to exit, then reads only the first output line.
            p.waitFor();
            InputStream in = p.getInputStream();
            br = new BufferedReader(new InputStreamReader(in), 1024);
            return br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(br);
        }
        // Reached on an IO error or interruption.
        return "";
    }

    public static Pair<String, String> getRom() {
        Map<String, String> pairs = CollectionUtils.dict(
                CollectionUtils.pair(KEY_VERSION_EMUI, ROM_EMUI),
                CollectionUtils.pair(KEY_VERSION_MIUI, ROM_MIUI),
                CollectionUtils.pair(KEY_VERSION_OPPO, ROM_OPPO),
                CollectionUtils.pair(KEY_VERSION_VIVO, ROM_VIVO)
        );
        // The first entry in the map's iteration order with a non-empty value decides the ROM,
        // which matters if a device sets more than one key.
        for (Map.Entry<String, String> entry : pairs.entrySet()) {
            String key = entry.getKey();
            String rom = entry.getValue();
            String v = getProp(key);
            if (!TextUtils.isEmpty(v)) {
                return CollectionUtils.pair(rom, v);
            }
        }
        // For example, SDK level 30 with no vendor key set gives ("ANDROID", "V30").
        return CollectionUtils.pair(ROM_ANDROID, "V" + Build.VERSION.SDK_INT);
    }

    public static boolean isSupportHuaWeiPush() {
        String emuiVersion = getProp(KEY_VERSION_EMUI);
        // A missing or empty EMUI key means no support.
        if (TextUtils.isEmpty(emuiVersion))
            return false;
        try {
            // Only the first digit run counts: "EmotionUI_4.1" gives 4 and returns false, and
            // "EmotionUI_5.0" gives 5 and returns true.
            Matcher matcher = numberPat.matcher(emuiVersion);
            if (matcher.find()) {
                String vStr = matcher.group(1);
                int v = Integer.parseInt(vStr);
                if (v <= 4) {
                    return false;
                }
            }
        } catch (Exception e) {
            // A parse failure, such as digits too long for an int, falls through to true, as does
            // a version with no digits.
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isXiaomi() {
        // Compares the manufacturer, not the brand, ignoring case.
        return Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
    }


    /**
     * Immutable, serializable snapshot of device and ROM details; support_opush is always set to
     * 1.
     */
    public static final class RomInfo implements Serializable {
        public final String brand;
        public final String model;
        public final String rom;
        public final String version;
        public final int support_vivo_intent;
        public final int support_opush;

        private RomInfo(String brand, String model, String rom, String version, int support_vivo_intent) {
            this.brand = brand;
            this.model = model;
            this.rom = rom;
            this.version = version;
            this.support_vivo_intent = support_vivo_intent;
            this.support_opush = 1;
        }
    }
}
