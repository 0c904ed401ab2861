package com.quavatro.ikpush;

import android.content.Context;

import org.json.JSONObject;

/**
 * Receives what the push channels deliver: pass-through messages (on the main thread) and
 * notification clicks.
 */
public interface PushListener {

    /**
     * Whether this listener takes the clicked notification; only then is onNotification called.
     */
    boolean dispatchNotificationMsg(Context context, int channelType, JSONObject msg);

    /**
     * A clicked notification: its link, or the data of its appData.
     */
    void onNotification(Context context, int channelType, String push);

    /**
     * A pass-through message.
     */
    void onReceive(Context context, int channelType, JSONObject msg);
}
