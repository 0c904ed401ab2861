package com.talrivan.cupid.push;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ikpush.PushListener;

import org.json.JSONException;
import org.json.JSONObject;

import io.flutter.plugin.common.MethodChannel;

/**
 * Holds what a push click leaves for Dart: the pending link and the last click record. As the
 * app's PushListener it takes every clicked notification; while PushLinkPlugin is attached, links
 * and pass-through messages also go to Dart at once.
 */
public class PushLinkExtractor implements PushListener {

    private static final PushLinkExtractor INSTANCE = new PushLinkExtractor();

    public String pushLink;
    public String pushTrackerData;
    /**
     * PushLinkPlugin's channel while it is attached to an engine, else null.
     */
    public MethodChannel channel;

    public static PushLinkExtractor getInstance() {
        return INSTANCE;
    }

    /**
     * A link already pending is the same click, handed on by the notification and again by the
     * intent that opens the app: Dart hears of it once.
     */
    public void setPushLink(String link) {
        if (TextUtils.isEmpty(link) || link.equals(pushLink)) {
            return;
        }
        pushLink = link;
        if (channel != null) {
            channel.invokeMethod("onPushLink", link);
        }
    }

    /**
     * The link of an appData: its "data" field, or the appData itself when it has none.
     */
    public void extractAppData(String appData, String from) {
        if (TextUtils.isEmpty(appData)) {
            return;
        }
        String link = appData;
        try {
            JSONObject json = new JSONObject(appData);
            if (json.has("data")) {
                link = json.optString("data");
            }
        } catch (JSONException ignored) {
        }
        setPushLink(link);
    }

    public void setPushTrackerData(String json) {
        pushTrackerData = json;
    }

    /**
     * Returns the pending link and clears it.
     */
    public String takePushLink() {
        String link = pushLink;
        pushLink = null;
        return link;
    }

    @Override
    public boolean dispatchNotificationMsg(Context context, int channelType, JSONObject msg) {
        return true;
    }

    @Override
    public void onNotification(Context context, int channelType, String push) {
        setPushLink(push);
    }

    @Override
    public void onReceive(Context context, int channelType, JSONObject msg) {
        if (channel != null) {
            channel.invokeMethod("onPushMessage", msg.toString());
        }
    }
}
