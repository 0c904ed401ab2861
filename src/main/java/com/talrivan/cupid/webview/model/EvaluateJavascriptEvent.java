package com.talrivan.cupid.webview.model;

/**
 * Dart asks the open H5 page to run this script.
 */
public class EvaluateJavascriptEvent {
    public String jsCode;

    public EvaluateJavascriptEvent(String jsCode) {
        this.jsCode = jsCode;
    }
}
