/*
 * Removes three named JavaScript interfaces from a WebView, but only on API levels from HONEYCOMB
 * up to, not including, JELLY_BEAN_MR1; on every other level it does nothing.
 */
package com.talrivan.cupid.webview.utils;

import android.os.Build;
import android.webkit.WebView;

/**
 * Webview 工具类，主要是为了降低 webview 被攻击的风险
 */
public class WebviewSafeUtil {

    /**
     * 移除系统接口，降低 webview 被攻击的风险
     */
    public static void removeSystemJsInterface(WebView webView){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable e) {
                // Any failure during removal is printed and swallowed, so callers never see an
                // exception.
                e.printStackTrace();
            }
        }
    }

}
