/*
 * Implements the long-connection service by configuring ConnectionFacade and forwarding message,
 * subscription and lifecycle calls to PushTaskSender. init and setConnRefreshConfigData build and
 * connect the same way: they set up the network quality evaluator first, then add the atom-model
 * token provider, a push logger, the TrackCa handler and the caller's or a default
 * ConnectionListener. They differ in config refresh: init registers ConfigRefresher with the app
 * lifecycle. setConnRefreshConfigData only hands session data to NewConnConfigRefreshExecutor,
 * which startRefreshConfig starts later. Connection-state observers attach to whatever connection
 * exists at the moment of the call.
 */
package com.obronix.common.newconnection.impl;

import android.app.Application;

import com.wellara.conn.adapter.track.TrackCa;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.cyvozo.atom.AtomManager;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.newconnection.api.NewConnConfigRefreshExecutor;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.api.entity.ConnMessageEntity;

import conn.client.core.channel.ConnectionListener;
import app.codec.unsigned.UInt32;
import app.msg.codes.CommandIds;
import app.msg.dispatch.MsgListener;
import else_.import_.do_.else_.message.JsonCallback;
import else_.import_.do_.else_.message.Request;
import else_.import_.do_.push.PushTaskSender;
import else_.import_.do_.refresh.ConfigRefresher;
import else_.import_.do_.refresh.IKLogPushLogger;
import app.conn.session.BaseConnection;
import app.import_.connection.ConnectionFacade;
import app.sdk.lifecycle.registry.ServiceRegistry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：长连接接口实现
 */
public class NewConnServiceImpl implements NewConnectionService {

    @Override
    public void init(long appSession, Application context, String accountProvider, final ConnectionListener listener) {
        IkNetQualityEvaluator.getInstance().init(context);
        ConnectionFacade.ConnectionBuilder builder = ConnectionFacade.getInstance().newBuilder();
        builder.setAppSession(UInt32.of(appSession));
        // The lambda reads the atom model each time it is invoked, not once here, so later changes
        // to the model show up in later tokens.
        builder.setTokenProvider(() -> AtomManager.getInstance().getAtomModel().toHttpParams().toJson());
        builder.setLogger(new IKLogPushLogger());

        //数据埋点上报
        builder.addHandler(new TrackCa());
        //接受底层数据
        builder.addHandler(listener == null ? new ConnStateObserverDefault() : listener);
        builder.connect(context);

        // Registers config refresh with the app lifecycle for the same accountProvider and
        // appSession given to the builder.
        ConfigRefresher.getInstance().registerLifecycle(context, accountProvider, appSession);
    }


    @Override
    public void registerMsgDataCenterObserver(MsgListener observer) {
        // Registers under topic and subtopic "*"; the overload at the end takes a specific topic
        // and subtopic.
        PushTaskSender.registerListener("*", "*", observer);
    }

    @Override
    public void unregisterMsgDataCenterObserver(MsgListener listener) {
        PushTaskSender.unregisterListener(listener);
    }

    @Override
    public void registerConnStateObserver(ConnectionListener listener) {
        // With no connection yet the listener is dropped without notice, so call this after a
        // connection exists; a listener passed to init is attached through the builder instead.
        BaseConnection connection = ConnectionFacade.getInstance().getManager().getConnection();
        if (connection != null) {
            connection.addListener(listener);
        }
    }

    @Override
    public void unRegisterConnStateObserver(ConnectionListener listener) {
        BaseConnection connection = ConnectionFacade.getInstance().getManager().getConnection();
        if (connection != null) {
            connection.removeListener(listener);
        }
    }

    @Override
    public boolean isAvailable() {
        BaseConnection connection = ConnectionFacade.getInstance().getManager().getConnection();
        // True only when a connection object exists and reports a channel.
        return connection != null && connection.hasChannel();
    }

    @Override
    public void subscribe(String route) {
        try {
            // Exceptions are printed and swallowed, so callers get no sign of a failed
            // subscription; unsubscribe has no such guard.
            PushTaskSender.subscribe(route);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void unsubscribe(String route) {
        PushTaskSender.unsubscribe(route);
    }


    @Override
    public void syncHistoryMsg(String route) {
        PushTaskSender.sendSyncHistory(route);
    }

    @Override
    public void start(long userId) {
        PushTaskSender.startConnection(userId);
    }

    @Override
    public void stop() {
        PushTaskSender.stopConnection();
    }

    @Override
    public void send(JSONObject msg, JsonCallback callback) {
        PushTaskSender.send(msg, callback);
    }

    @Override
    public void send(JSONObject msg) {
        // Fire-and-forget form that passes a null callback to the two-argument send.
        send(msg, null);
    }

    @Override
    public void sendWithoutRetry(JSONObject msg, JsonCallback callback) {
        // Goes straight to ConnectionFacade under CommandIds.msgTopic instead of
        // PushTaskSender.send, which send uses.
        Request request = Request.newBuilder(CommandIds.msgTopic, msg).setCallback(callback).build();
        ConnectionFacade.getInstance().sendRequest(request);
    }

    @Override
    public void setConnRefreshConfigData(Application application, long appSession, String accountProvider, final ConnectionListener listener) {
        //初始化长连接组件
        IkNetQualityEvaluator.getInstance().init(application);
        ConnectionFacade.ConnectionBuilder builder = ConnectionFacade.getInstance().newBuilder();
        builder.setAppSession(UInt32.of(appSession));
        builder.setTokenProvider(() -> AtomManager.getInstance().getAtomModel().toHttpParams().toJson());
        builder.setLogger(new IKLogPushLogger());

        //数据埋点上报
        builder.addHandler(new TrackCa());
        //接受底层数据
        builder.addHandler(listener == null ? new ConnStateObserverDefault() : listener);
        builder.connect(application);

        // Only stores session data; nothing refreshes until startRefreshConfig is called.
        NewConnConfigRefreshExecutor.getInstance().setConnData(appSession, accountProvider);
    }

    @Override
    public void startRefreshConfig() {
        //启动配置刷新
        NewConnConfigRefreshExecutor.getInstance().startRefreshConfig();
    }

    /**
     * Wraps data with topic and channelId into a ConnMessageEntity, serializes it with Gson, then
     * parses the text back into a JSONObject for sending.
     */
    @Override
    public void send(String topic, String channelId, BaseDataEntity data, final JsonCallback callback) {
        try {
            ConnMessageEntity.Broadcast broadcast = new ConnMessageEntity.Broadcast(topic);
            ConnMessageEntity jsonEntity = new ConnMessageEntity(broadcast, channelId, data);
            String json = GsonManager.getInstance().toJson(jsonEntity);

            // Sends through the NewConnectionService registered in ServiceRegistry rather than
            // this instance, so whichever implementation is registered handles the message.
            NewConnectionService connService = ServiceRegistry.getInstance().getService(NewConnectionService.class);
            connService.send(new JSONObject(json), new JsonCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The wrapper lets callback be null; each result is forwarded only when one
                    // was given.
                    if (callback != null) {
                        callback.onSuccess(jsonObject);
                    }
                }

                @Override
                public void onFail(int s, Throwable throwable) {
                    if (callback != null) {
                        callback.onFail(s, throwable);
                    }
                }
            });
        } catch (JSONException e) {
            // When the JSON text does not parse, the error is printed and neither callback method
            // is called.
            e.printStackTrace();
        }
    }

    @Override
    public void registerMsgDataCenterObserver(String topic, String subtopic, MsgListener listener) {
        PushTaskSender.registerListener(topic, subtopic, listener);
    }
}
