/*
 * Gives page scripts a postMessage method that wraps each non-empty string in a JSCallEvent and
 * posts it on the default EventBus.
 */
package com.talrivan.cupid.webview;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.talrivan.cupid.webview.model.JSCallEvent;

import org.greenrobot.eventbus.EventBus;

public class YimiJSInterface {

    @Keep
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void postMessage(final String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Bridge calls arrive on a WebView thread rather than the UI thread, so subscribers pick
        // their own thread mode.
        EventBus.getDefault().post(new JSCallEvent(json));
    }
}
