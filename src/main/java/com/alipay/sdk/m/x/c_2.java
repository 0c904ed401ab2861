/*
 * Abstract FrameLayout base that keeps the hosting Activity and a version string given at
 * construction. Subclasses supply break__3 and catch__3, while shared helpers resume WebView
 * timers, set cookies and test the version.
 */
package com.alipay.sdk.m.x;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 内嵌webview基础类
 */
public abstract class c_2 extends FrameLayout {
    /**
     * Fixed at construction, and this__3 is true only when it equals "v1", so a null version gives
     * false.
     */
    public final String enum__4;
    public Activity else__4;

    //===================================================构造函数开始===================================================
    public c_2(Activity activity, String version) {
        super(activity);
        this.else__4 = activity;
        this.enum__4 = version;
    }

    //===================================================构造函数结束===================================================
    //===================================================public method开始===================================================

    public abstract boolean break__3();

    public abstract void catch__3();

    public static void goto__3(WebView wv) {
        try {
            if (wv != null) {
                wv.resumeTimers();
            }
        } catch (Throwable e) {
        }
    }

    public void null__3(String url, String cookie) {
        if (!TextUtils.isEmpty(cookie)) {
            // The sync manager is created from the application context before the cookie is set,
            // and it syncs again afterwards, while an empty or null cookie skips all of this.
            CookieSyncManager.createInstance(else__4.getApplicationContext()).sync();

            CookieManager.getInstance().setCookie(url, cookie);

            CookieSyncManager.getInstance().sync();
        }
    }

    public boolean this__3() {
        return "v1".equals(enum__4);
    }

    //===================================================public method结束===================================================
}
