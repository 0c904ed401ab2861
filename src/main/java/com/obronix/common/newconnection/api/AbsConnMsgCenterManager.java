/*
 * Turns raw connection-layer JSON messages into observable events. The constructor makes
 * ConnImplManager forward registrations to this instance, then subscribes to the
 * NewConnectionService message center. Each incoming message that passes the subclass's filterMsg
 * gets its event name from getEvent, is wrapped in a pooled ConnMessage and is broadcast through
 * java.util.Observable. The broadcast reaches mConnMsgObserver only after startListenerConnMsg
 * adds it, so earlier messages reach nobody.
 */
package com.obronix.common.newconnection.api;

import android.text.TextUtils;

import compat.util.function.Function;
import compat.util.function.Functions;
import compat.util.function.Optional;

import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import app.sdk.lifecycle.registry.ServiceRegistry;
import app.msg.dispatch.MsgListener;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 连接层消息仓库
 * 1、消息经过此处进行分发
 */
public abstract class AbsConnMsgCenterManager extends Observable {

    /**
     * Sample message that sendTestMsg uses when given no text; it has the shape this code reads: a
     * "b" object holding "ev", a top-level "liveid" and an "ms" array.
     */
    public static final String TEST_JSON = "{\n" +
            "    \"b\":{\n" +
            "        \"ev\":\"s.m\"\n" +
            "    },\n" +
            "    \"blacklist\":null,\n" +
            "    \"dest\":3,\n" +
            "    \"gid\":\"\",\n" +
            "    \"liveid\":\"100106\",\n" +
            "    \"messageId\":\"eos_1tsrhNCUcBW\",\n" +
            "    \"ms\":[\n" +
            "        {\n" +
            "            \"bd\":{\n" +
            "                \"at_uid\":0,\n" +
            "                \"c\":\"oii\",\n" +
            "                \"c_tp\":0,\n" +
            "                \"from\":{\n" +
            "                    \"uid\":333,\n" +
            "                    \"nick\":\"游客3333\"\n" +
            "                },\n" +
            "                \"g_ext\":null,\n" +
            "                \"glc\":\"#FFFFFF\",\n" +
            "                \"msg_id\":154,\n" +
            "                \"privilege_info\":null,\n" +
            "                \"extra\":{\n" +
            "                    \"is_buyed\":true,\n" +
            "                    \"buy_num\":18\n" +
            "                },\n" +
            "                \"to\":null\n" +
            "            },\n" +
            "            \"tp\":\"cr.pub\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"priority\":0,\n" +
            "    \"userid\":333\n" +
            "}";
    /**
     * Holds the ConnMsgListener list; startListenerConnMsg adds this same instance as the
     * observer, and registerMsgObserver fills its list.
     */
    public ConnMsgObserver mConnMsgObserver;

    public AbsConnMsgCenterManager() {
        setDefaultImpl();
        NewConnectionService service = ServiceRegistry.getInstance().getService(NewConnectionService.class);
        service.registerMsgDataCenterObserver(new MsgListener() {
            @Override
            public void onNewMsg(JSONObject msg) {
                String filterLog = "111onNewMsg() msg: " + msg + " boolean = " + filterMsg(msg);
                if (filterMsg(msg)) {
                    String event = getEvent(msg);
                    String eventLog = "onNewMsg() event: " + event;
                    ConnMessage message = ConnMessage.obtain(event, msg);
                    String msgLog = "onNewMsg() msg: " + msg;
                    onMessage(message);
                }
            }
        });
        mConnMsgObserver = new ConnMsgObserver();
    }

    /**
     * Reads the event name from the "ev" field of the "b" object, so {"b":{"ev":"s.m"}} gives
     * "s.m". A missing or non-object "b" gives "", and so does a "b" without "ev", since optString
     * defaults to the empty string.
     */
    public static String getEvent(JSONObject json) {
        return Optional.ofNullable(json.optJSONObject("b"))
            .map(new Function<JSONObject, String>() {
                @Override
                public String apply(JSONObject head) {
                    return head.optString("ev");
                }

                public Function andThen(Function after) {
                    return Functions.andThen(this, after);
                }

                public Function compose(Function before) {
                    return Functions.compose(this, before);
                }
            })
            .orElse("");
    }

    /**
     * 需要根据业务层的定制来过滤
     */
    public abstract boolean filterMsg(JSONObject msg);

    /**
     * setChanged is needed because Observable notifies only when its changed flag is set, and
     * notifyObservers clears the flag again. The finally block returns the message to the pool
     * even if an observer throws. Observers therefore must not keep the ConnMessage after the
     * call, because its fields are nulled and the instance may be reused.
     */
    private void onMessage(ConnMessage message) {
        setChanged();
        try {
            notifyObservers(message);
        } finally {
            message.release();
        }
    }

    /**
     * 默认实现
     */
    private void setDefaultImpl() {
        ConnImplManager.getInstance().setConnectionInterface(new ConnectionInterface() {
            @Override
            public void registerConnection(ConnMsgListener connMsgListener) {
                registerMsgObserver(connMsgListener);
            }
        });
    }

    /**
     * 结束连接层消息监听
     */
    public void endListenerConnMsg() {
        // Clears the registered listeners but leaves mConnMsgObserver attached, so listeners
        // registered later receive messages again without another startListenerConnMsg.
        mConnMsgObserver.clearAllListener();
    }

    /**
     * 注册连接层消息监听
     */
    public void registerMsgObserver(ConnMsgListener connMsgListener) {
        mConnMsgObserver.registerListener(connMsgListener);
    }

    /**
     * An empty or null msg falls back to TEST_JSON, and text that does not parse as JSON is logged
     * and dropped. The message skips filterMsg and is broadcast on the caller's thread.
     */
    public void sendTestMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = TEST_JSON;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        ConnMessage connMessage = ConnMessage.obtain(getEvent(json), json);
        String threadLog = "onNewMsg() msg: " + json + " Thread = " + Thread.currentThread().getName();
        onMessage(connMessage);
    }

    /**
     * 开始连接层消息监听,对于消息默认不监听，所以需要业务层手动开启
     */
    public void startListenerConnMsg() {
        // Observable ignores adding an observer it already holds, so repeated calls do not
        // duplicate delivery.
        addObserver(mConnMsgObserver);
    }

    /**
     * 取消注册连接层消息监听
     */
    public void unRegisterMsgObserver(ConnMsgListener connMsgListener) {
        mConnMsgObserver.unRegisterListener(connMsgListener);
    }
}
