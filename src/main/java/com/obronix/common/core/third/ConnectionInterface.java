/*
 * Declares the connection operations the program relies on: sending JSON messages, starting and
 * stopping the connection, watching its state, managing topic subscriptions and registering
 * message listeners. Sends that expect a reply pass their callback through a checking wrapper
 * first.
 */
package com.obronix.common.core.third;

import android.app.Application;

import conn.client.core.channel.ConnectionListener;
import app.msg.dispatch.MsgListener;
import else_.import_.do_.else_.message.JsonCallback;

import org.json.JSONObject;

public interface ConnectionInterface {
    /**
     * Sends without a reply callback, so nothing wraps or checks the result.
     */
    void send(JSONObject json);
    // Wraps the callback so that an error code in the reply is reported as a failure
    default void send(JSONObject json, JsonCallback callback) {
        sendCallbackImpl(json, new SuccessCheckCallback(this, callback));
    }
    /**
     * Implementations put the raw callback send here. Callers should use the two-argument send so
     * that the wrapper sits in front of their callback.
     */
    void sendCallbackImpl(JSONObject json, JsonCallback callback);
    void registerMsgDataCenterObserver(MsgListener msgDataCenterObserver);
    void unregisterMsgDataCenterObserver(MsgListener msgDataCenterObserver);
    void init(Application app, long session, String baseUrl, ConnectionListener connStateObserver);
    void setConnRefreshConfigData(Application app, String appKey, int session, String baseUrl, ConnectionListener connStateObserver);
    void start(long userId);
    void startRefreshConfig();
    void stop();
    void registerConnStateObserver(ConnectionListener connStateObserver);
    void unRegisterConnStateObserver(ConnectionListener connStateObserver);
    void subscribe(String topic);
    void registerMsgDataCenterObserver(String tag, String topic, MsgListener msgDataCenterObserver);
    void unsubscribe(String topic);
}
