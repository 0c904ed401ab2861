/*
 * Takes a raw pass-through message from a push channel, parses it as JSON, drops it if it has no
 * taskid or its taskid was already seen, reports it through PushTrackers, then posts it to the
 * main thread for every PushFacade listener.
 */
package com.quavatro.ikpush.handler.passthrough;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.track.PushTrackers;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PassThroughHandler {

    public static final String TAG = "PassThroughHandler";
    /**
     * Task ids seen so far. Entries are only ever added here, so a taskid already handled is
     * dropped for as long as the process runs, whichever channel delivers it again.
     */
    public static Set<String> sTASK = Collections.synchronizedSet(new HashSet<String>());

    public static Handler sHandler = new Handler(Looper.getMainLooper());

    public static void handle(final Context context, final int channelType, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        String message = String.format(Locale.US, "收到透传消息：channelType = %d, msg = %s", channelType, msg);

        try {

            final JSONObject pushJsonObj = new JSONObject(msg);

            String taskId = pushJsonObj.optString("taskid");
            if (TextUtils.isEmpty(taskId)) {
                return;
            }

            // add returns false when the id is already present, so only the first delivery goes
            // on.
            if (!sTASK.add(taskId)) {
                return;
            }

            // Tracking runs on the calling thread before dispatch, and only once per taskid.
            PushTrackers.sendPushLog(context, channelType2from(channelType), pushJsonObj);

            // 切换到UI线程
            sHandler.post(new Runnable() {
                @Override
                public void run() {

                    List<PushListener> pushListeners = PushFacade.getInstance().getPushListeners();

                    for (PushListener listener : pushListeners) {
                        listener.onReceive(context, channelType, pushJsonObj);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            message = "收到透传消息解析失败~ " + Log.getStackTraceString(e);
        }
    }

    /**
     * Maps a channel code to a tracking source: 1 gives "3", 3 gives "5", 8 gives "8", and any
     * other code, such as 2, gives "0".
     */
    public static String channelType2from(int channelType) {
        switch (channelType) {
            case 1:
                return "3";
            case 3:
                return "5";
            case 8:
                return "8";
            default:
                break;
        }
        return "0";
    }
}
