package com.talrivan.cupid.webview.model;

/**
 * A message the H5 page posted through the JS bridge, on its way to Dart.
 */
public class JSCallEvent {
    public String data;

    public JSCallEvent(String data) {
        this.data = data;
    }
}
