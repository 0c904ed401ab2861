package com.talrivan.cupid.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.talrivan.cupid.webview.utils.WebviewSafeUtil;

/**
 * The H5 screen's WebView, with the system JS interfaces removed.
 */
public class InKeWebView extends WebView {

    public InKeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebviewSafeUtil.removeSystemJsInterface(this);
    }
}
