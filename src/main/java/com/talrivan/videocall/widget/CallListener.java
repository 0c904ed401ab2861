/*
 * Callbacks for hang-up, answer and body taps on the call banner.
 */
package com.talrivan.videocall.widget;

public interface CallListener {
    void onHangUp();

    void onAnswer();

    void onContentClick(String deeplink);
}
