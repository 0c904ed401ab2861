/*
 * Forwards every connection operation to the NewConnectionService that the ServiceRegistry
 * singleton returns. The class keeps no state of its own. The service is looked up again on every
 * call rather than cached, so each method uses whatever service the registry holds at that moment.
 * Argument order and the set of arguments passed are the only things this class decides.
 */
package com.obronix.common.core.third;

import android.app.Application;

import com.obronix.common.newconnection.api.NewConnectionService;

import conn.client.core.channel.ConnectionListener;
import app.msg.dispatch.MsgListener;
import else_.import_.do_.else_.message.JsonCallback;
import app.sdk.lifecycle.registry.ServiceRegistry;

import org.json.JSONObject;

public class DefaultConnectionImpl implements ConnectionInterface {
    @Override
    public void send(JSONObject json) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).send(json);
    }

    @Override
    public void sendCallbackImpl(JSONObject json, JsonCallback jsonCallback) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).send(json,jsonCallback);
    }

    @Override
    public void registerMsgDataCenterObserver(MsgListener msgDataCenterObserver) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(msgDataCenterObserver);
    }

    @Override
    public void unregisterMsgDataCenterObserver(MsgListener msgDataCenterObserver) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).unregisterMsgDataCenterObserver(msgDataCenterObserver);
    }

    @Override
    public void init(Application app, long session, String baseUrl, ConnectionListener connStateObserver) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).init(session, app, baseUrl, connStateObserver);
    }

    @Override
    public void setConnRefreshConfigData(Application app, String appKey, int session, String baseUrl, ConnectionListener connStateObserver) {
        // Passes app, session, baseUrl and the observer through in the order they were received.
        ServiceRegistry.getInstance().getService(NewConnectionService.class).setConnRefreshConfigData(app, session, baseUrl, connStateObserver);
    }

    @Override
    public void start(long userId) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).start(userId);
    }

    @Override
    public void startRefreshConfig() {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).startRefreshConfig();
    }

    @Override
    public void stop() {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).stop();
    }

    @Override
    public void registerConnStateObserver(ConnectionListener connStateObserver) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).registerConnStateObserver(connStateObserver);
    }

    @Override
    public void unRegisterConnStateObserver(ConnectionListener connStateObserver) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).unRegisterConnStateObserver(connStateObserver);
    }

    @Override
    public void subscribe(String topic) {
        // Forwards the topic string as given. Nothing here tracks which topics are active, so
        // repeated or unmatched subscribe and unsubscribe calls are handled by the service.
        ServiceRegistry.getInstance().getService(NewConnectionService.class).subscribe(topic);
    }

    @Override
    public void registerMsgDataCenterObserver(String tag, String topic, MsgListener msgDataCenterObserver) {
        // Forwards the tag, topic and listener in the same order. The one-argument overload above
        // registers a listener with no tag or topic.
        ServiceRegistry.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(tag,topic,msgDataCenterObserver);
    }

    @Override
    public void unsubscribe(String topic) {
        // Forwards the topic as given, matching subscribe.
        ServiceRegistry.getInstance().getService(NewConnectionService.class).unsubscribe(topic);
    }
}
