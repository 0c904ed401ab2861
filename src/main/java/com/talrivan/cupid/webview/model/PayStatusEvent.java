package com.talrivan.cupid.webview.model;

/**
 * A payment result page; the open H5 page loads {@code data}.
 */
public class PayStatusEvent {
    public String data;
}
