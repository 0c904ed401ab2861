/*
 * Builds the app's event-id prefix and cv prefix from the "ik_appid" manifest meta-data. The value
 * is trimmed, URL-safe Base64 decoded, and split on ":" into the two prefixes. A string resource,
 * when present, overrides the parsed event-id prefix, and checkAppIdMeta validates the result.
 * obtainFrom caches the first successful result in the volatile sInstance and hands each caller a
 * new copy.
 */
package com.quavatro.cyvozo.atom.meta;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.quavatro.cyvozo.atom.utils.MetaDataFetcher;
import risk.resource.ResourceStrings;
import com.quavatro.cyvozo.logger.IKLog;

import java.io.Serializable;

/**
 * Meta Entity for ik_appid
 */
public class AppIdMeta implements Serializable {

    public static final int INDEX_APP_NAME = 0;

    public static final int INDEX_CV_PREFIX = 1;

    public static final String META_KEY_IK_APP_ID = "ik_appid";

    public static final String RES_KEY_IK_EID_PREFIX = "ik_eid_prefix";

    public static volatile AppIdMeta sInstance = null;

    public final String appName;

    public final String eidPrefix;

    public final String cvPrefix;

    public final String appId;

    /**
     * Null arguments become "", so every field is non-null afterwards; appName takes the already
     * normalized eidPrefix.
     */
    public AppIdMeta(String eidPrefix, String cvPrefix, String appId) {
        this.eidPrefix = (eidPrefix == null ? "" : eidPrefix);
        this.cvPrefix = (cvPrefix == null ? "" : cvPrefix);
        this.appId = (appId == null) ? "" : appId;
        this.appName = this.eidPrefix; // same value as eidPrefix
    }

    /**
     * 检查配置是否没问题
     *
     * @param meta
     */
    public static void checkAppIdMeta(AppIdMeta meta) {
        // The checks run in a fixed order: empty appId, empty cvPrefix, then a non-ASCII character
        // in cvPrefix, appName and eidPrefix. The first failure throws IllegalArgumentException,
        // which propagates out of obtainAppIdMeta and obtainFrom.
        if (TextUtils.isEmpty(meta.appId)) {
            throw new IllegalArgumentException("ik_appid内容不能设置为空: 请参照FAQ文档排查 https://docs.example/ikatom/FAQ.md");
        } else if (TextUtils.isEmpty(meta.cvPrefix)) {
            throw new IllegalArgumentException(String.format("ik_appid内容错误: cv前缀反解内容为空(当前ik_appid为: %s), 请参照FAQ文档排查 https://docs.example/ikatom/FAQ.md", meta.appId));
        }

        char c;
        for (int i = meta.cvPrefix.length() - 1; i >= 0; i--) {
            c = meta.cvPrefix.charAt(i);
            if (isNotAscii(c)) {
                throw new IllegalArgumentException(String.format("ik_appid内容错误: 反解内容出的cv前缀含有非Ascii字符(当前ik_appid为: %s), 请参照FAQ文档排查 https://docs.example/ikatom/FAQ.md", meta.appId));
            }
        }

        // appName and eidPrefix may legitimately be empty, so their characters are scanned only
        // when present.
        if (!TextUtils.isEmpty(meta.appName)) {
            for (int i = meta.appName.length() - 1; i >= 0; i--) {
                c = meta.appName.charAt(i);
                if (isNotAscii(c)) {
                    throw new IllegalArgumentException(String.format("ik_appid内容错误: 反解内容出的eidPrefix含有非Ascii字符(当前ik_appid为: %s), 请参照FAQ文档排查 https://docs.example/ikatom/FAQ.md", meta.appId));
                }
            }
        }

        if (!TextUtils.isEmpty(meta.eidPrefix)) {
            for (int i = meta.eidPrefix.length() - 1; i >= 0; i--) {
                c = meta.eidPrefix.charAt(i);
                if (isNotAscii(c)) {
                    throw new IllegalArgumentException(String.format("ik_appid内容错误: 反解内容出的eidPrefix含有非Ascii字符(当前ik_appid为: %s), 请参照FAQ文档排查 https://docs.example/ikatom/FAQ.md", meta.appId));
                }
            }
        }
    }

    /**
     * 是否不属于ASCII字符
     */
    public static boolean isNotAscii(int c) {
        // Masking with ~0x7f keeps only the bits above bit 6. For example, 'A' (0x41) gives 0 and
        // returns false, while 0xE9 gives 0x80 and returns true.
        if ((c & ~0x7f) != 0)    // 排除非 ASCII 字符
        {
            return true;
        }

        return false;
    }

    /**
     * 从ik_appid中解析获取AppIdMeta实例
     */
    public static AppIdMeta obtainAppIdMeta(Context context) {
        final String ik_appid = MetaDataFetcher.getString(context, META_KEY_IK_APP_ID);
        // A missing meta-data value is treated as "", and surrounding whitespace is removed before
        // decoding.
        final String content = ik_appid == null ? "" : ik_appid.trim();
        // base64
        String cipher = new String(Base64.decode(content, Base64.URL_SAFE));
        String denyEidPrefix = "";
        String cvPrefix = "";
        if (!TextUtils.isEmpty(cipher)) {
            // For example, a decoded "abc:xyz:more" gives eidPrefix "abc" and cvPrefix "xyz", and
            // later parts are ignored. With fewer than two parts both stay "", so checkAppIdMeta
            // rejects the empty cvPrefix.
            final String[] tmp = cipher.split(":");
            if (tmp.length >= 2) {
                denyEidPrefix = tmp[0].trim();
                cvPrefix = tmp[1].trim();
            }
        }
        String eidPrefix = denyEidPrefix;
        final String custom = ResourceStrings.getStringResource(context, RES_KEY_IK_EID_PREFIX);
        // Any non-null resource value replaces the prefix parsed from the appid.
        if (custom != null) {
            // 自定义的eidPrefix覆盖从appid中解析出的前缀
            eidPrefix = custom;
            IKLog.i("AtomManager", String.format("正在使用自定义埋点前缀覆盖从appid中解析出的埋点前缀, eidPrefix=%s", custom));
        }
        // appId keeps the trimmed Base64 text, not the decoded content.
        AppIdMeta eidMeta = new AppIdMeta(eidPrefix, cvPrefix, content);
        checkAppIdMeta(eidMeta);
        return eidMeta;
    }

    /**
     * 从单例中获取拷贝新实例
     */
    public static AppIdMeta obtainFrom(Context context) {
        // Double-checked locking: volatile makes the assigned instance visible to other threads.
        // If parsing throws, sInstance stays null and the next call parses again. The context
        // matters only on the call that succeeds first.
        if (sInstance == null) {
            synchronized (AppIdMeta.class) {
                if (sInstance == null) {
                    sInstance = obtainAppIdMeta(context);
                }
            }
        }
        // Each call returns a distinct object built from the cached values.
        return new AppIdMeta(sInstance.eidPrefix, sInstance.cvPrefix, sInstance.appId);
    }

    @Override
    public String toString() {
        return "AppIdMeta{" +
                "appName='" + appName + '\'' +
                ", eidPrefix='" + eidPrefix + '\'' +
                ", cvPrefix='" + cvPrefix + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}
