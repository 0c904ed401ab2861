/*
 * Builds push tracking records from a push payload and hands them on. A click record is serialized
 * to a JSON string and stored through the PushLinkExtractor singleton. Arrival and
 * notification-switch records are filled into entity objects and passed to the Trackers singleton
 * under "push_arrive" and "push_switch_moni". Payload fields are read with optString, so missing
 * keys become empty strings rather than errors, and both arrival and switch reports read the
 * notification setting at call time.
 */
package com.quavatro.ikpush.track;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.talrivan.cupid.push.PushLinkExtractor;
import com.quavatro.ikpush.track.entity.TrackPushArrive;
import com.quavatro.ikpush.track.entity.TrackPushSwitchMoni;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.tracker.Trackers;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTrackers {

    public final static String TAG = "PushTrackers";

    public static void sendNotifyPushClickLog(JSONObject data, String channel) {
        // optString yields an empty string for a missing link, so the replace calls below never
        // run on null.
        String encLink = data.optString("link");
        encLink = encLink.replace("/", "%2F");
        encLink = encLink.replace(":", "%3A");
        try {
            JSONObject obj = new JSONObject();
            obj.put("msgtime", data.optString("timestamp"));
            obj.put("target", encLink);
            obj.put("task_id", data.optString("taskid"));
            obj.put("type", data.optString("type"));
            obj.put("busi_type", data.optString("busi_type"));
            // Unlike the other fields, is_notify is a fixed 1 rather than a value copied from the
            // payload.
            obj.put("is_notify", 1);
            obj.put("notify_channel", channel);
            obj.put("brand", Build.BRAND);
            obj.put("model", Build.MODEL);
            obj.put("incremental", Build.VERSION.INCREMENTAL);
            PushLinkExtractor.getInstance().setPushTrackerData(obj.toString());
        } catch (JSONException e) {
            // On a JSON failure nothing is stored, and the stack trace goes to both stderr and
            // IKLog.
            e.printStackTrace();
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 推送到达对码数据上报
     */
    public static void sendPushLog(Context ctx, String channel, JSONObject data) {
        TrackPushArrive arrive = new TrackPushArrive();
        arrive.action = "1";
        arrive.msgtime = data.optString("timestamp");
        arrive.source = channel;
        arrive.task_id = data.optString("taskid");
        // This is the local report time in milliseconds, separate from msgtime, which is copied
        // from the payload's timestamp.
        arrive.timestamp = String.valueOf(System.currentTimeMillis());
        arrive.type = data.optString("type");
        // Encoded as "1" or "0" from the current system notification setting.
        arrive.notify_enabled = PushUtils.isNotificationsEnabled(ctx) ? "1" : "0";
        arrive.busi_type = data.optString("busi_type");
        Trackers.getInstance().sendTrackData(arrive, "push_arrive", "action", false);
    }

    /**
     * 手机系统通知开关状态
     */
    public static void sendPushSwitchStatus(Context ctx) {
        TrackPushSwitchMoni track = new TrackPushSwitchMoni();
        // Reported as "on" or "off".
        track.status = PushUtils.isNotificationsEnabled(ctx) ? "on" : "off";
        Trackers.getInstance().sendTrackData(track, "push_switch_moni", "action", false);
    }
}
