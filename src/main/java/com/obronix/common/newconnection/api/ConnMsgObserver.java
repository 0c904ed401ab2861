/*
 * Fans each connection message out to the registered ConnMsgListeners. onMessage checks the event
 * and payload. handlePubMsg then uses Gson to turn every object in the payload's "ms" array into a
 * MsgItemResEntity, stamps it with the payload's liveid and passes it to each listener in
 * registration order.
 */
package com.obronix.common.newconnection.api;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间连接层
 */
public class ConnMsgObserver extends BaseMsgObserver {

    public static final String TAG = "LiveRoomMsgObserver";
    //监听直播间长连接数据
    public List<ConnMsgListener> mLiveRoomMsgListener = new ArrayList<>();
    public Gson mGson;

    public ConnMsgObserver() {
        mGson = new Gson();
    }

    @Override
    public void onMessage(String event, JSONObject json) {
        if (!StringUtils.isEmpty(event) && json != null) {
            String eventLog = "event: " + event + ", json: " + json;
                handlePubMsg(event, json);
        }
    }

    /**
     * 处理直播间消息
     */
    private void handlePubMsg(String event, JSONObject data) {
        try {
            JSONArray ms_array = data.optJSONArray("ms");
            if (ms_array == null) {
                return;
            }
            // Each listener gets one call per item, so for TEST_JSON every listener gets a single
            // onHandleMessage("s.m", res) with res.liveid "100106"; a payload without an "ms"
            // array produces no calls.
            for (int i = 0; i < ms_array.length(); i++) {
                // Array entries that are not JSON objects are skipped, and the rest of the message
                // is still handled.
                JSONObject item = ms_array.get(i) instanceof JSONObject ? ms_array.getJSONObject(i) : null;
                if (item == null) {
                    continue;
                }
                MsgItemResEntity res = mGson.fromJson(item.toString(), MsgItemResEntity.class);
                // 设置liveId
                res.liveid = data.optString("liveid");
                String countLog = "mLiveRoomMsgListener listener count = " + mLiveRoomMsgListener.size();
                for (ConnMsgListener listener : mLiveRoomMsgListener) {
                    String listenerLog = "mLiveRoomMsgListener listener = " + listener;
                    listener.onHandleMessage(event, res);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearAllListener() {
        mLiveRoomMsgListener.clear();
    }

    public void registerListener(ConnMsgListener listener) {
        // Duplicates are judged by equals and ignored, so a listener is called at most once per
        // item.
        if (!mLiveRoomMsgListener.contains(listener)) {
            mLiveRoomMsgListener.add(listener);
        }
    }

    public void unRegisterListener(ConnMsgListener listener) {
        // Removes the first equal entry; removing a listener that was never registered does
        // nothing.
        mLiveRoomMsgListener.remove(listener);
    }
}
