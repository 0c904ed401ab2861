package com.talrivan.cupid.webview.model;

/**
 * Dart asks the open H5 pages to close.
 */
public class FinishEvent {
}
