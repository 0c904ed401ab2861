/*
 * Contract of the long-connection service that AbsConnMsgCenterManager fetches from
 * ServiceRegistry. It covers connection lifecycle, sending JSON with optional callbacks, topic
 * subscription, observers for connection state and incoming messages, and config refresh setup. Of
 * these, the shown code calls only the message-center registration.
 */
package com.obronix.common.newconnection.api;

import android.app.Application;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import conn.client.core.channel.ConnectionListener;
import app.msg.dispatch.MsgListener;
import else_.import_.do_.else_.message.JsonCallback;

import org.json.JSONObject;

public interface NewConnectionService {

    void init(long apkSession, Application application, String baseUrl, ConnectionListener listener);

    void start(long userId);

    void send(JSONObject object);

    void send(JSONObject object, JsonCallback callback);

    void sendWithoutRetry(JSONObject object, JsonCallback callback);

    void stop();

    boolean isAvailable();

    void subscribe(String topic);

    void unsubscribe(String topic);

    void registerConnStateObserver(ConnectionListener listener);

    void unRegisterConnStateObserver(ConnectionListener listener);

    /**
     * AbsConnMsgCenterManager subscribes through this form and applies its own filterMsg to every
     * message it receives.
     */
    void registerMsgDataCenterObserver(MsgListener observer);

    void registerMsgDataCenterObserver(String event, String dest, MsgListener observer);

    void unregisterMsgDataCenterObserver(MsgListener observer);

    void send(String event, String destType, BaseDataEntity entity, JsonCallback callback);

    void syncHistoryMsg(String liveId);

    void setConnRefreshConfigData(Application application, long apkSession, String baseUrl, ConnectionListener listener);

    void startRefreshConfig();
}
