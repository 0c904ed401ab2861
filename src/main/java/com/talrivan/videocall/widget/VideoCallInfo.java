/*
 * Holds the four strings of one video call, read from a Flutter MethodCall: icon, title, content
 * and deep link.
 */
package com.talrivan.videocall.widget;

import io.flutter.plugin.common.MethodCall;

public class VideoCallInfo {
    public String icon;
    public String title;
    public String content;
    public String deepLink;

    public VideoCallInfo() {
    }

    public VideoCallInfo(MethodCall methodCall) {
        icon = getParams(methodCall, "icon");
        title = getParams(methodCall, "title");
        // The caller's key for content is "desc", not "content".
        content = getParams(methodCall, "desc");
        deepLink = getParams(methodCall, "deeplink");
    }

    public static VideoCallInfo build(MethodCall params) {
        return new VideoCallInfo(params);
    }

    public static <T> T getParams(MethodCall methodCall, String key) {
        // A missing key throws, so all four keys must be sent. A key that is present with a null
        // value passes and yields null.
        if (!methodCall.hasArgument(key)) {
            throw new ClassCastException("VideoCall parameter error");
        }
        // The cast is unchecked because of erasure; a non-String value fails only when it is
        // assigned to the String field.
        @SuppressWarnings("unchecked") final T result = (T) methodCall.argument(key);
        return result;
    }

    public String getContent() {
        return content;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
