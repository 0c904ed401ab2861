/*
 * Gives callers a static entry point to the nvwa connection service. A lazily created singleton
 * looks up NvwaConnService in ServiceRegistry once and passes each call to it unchanged.
 */
package com.obronix.common.nvwaconnsdk.api;

import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import else_.import_.do_.else_.message.JsonCallback;
import app.sdk.lifecycle.registry.ServiceRegistry;

import java.util.Map;

public class NvwaConnSdk {

    /**
     * Singleton.get creates the instance through create() on first use, so the registry lookup in
     * the constructor happens at the first getInstance call.
     */
    public static Singleton<NvwaConnSdk> singleton = new Singleton<NvwaConnSdk>() {

        @Override
        public NvwaConnSdk create() {
            return new NvwaConnSdk();
        }
    };

    public static NvwaConnSdk getInstance() {
        return singleton.get();
    }

    public NvwaConnService mNvwaConnService;

    private NvwaConnSdk() {
        // The service must already be registered, as NvwaConnSdkComponent.beforeAppCreate does,
        // when this runs. The reference found here is kept for the instance's lifetime and never
        // looked up again.
        mNvwaConnService = ServiceRegistry.getInstance().getService(NvwaConnService.class);
    }

    public void registerBroadcastConnMsg(String subscribeID, ConnMsgListener connMsgListener) {
        mNvwaConnService.registerBroadcastConnMsg(subscribeID, connMsgListener);
    }

    public void registerBroadcastConnMsg(ConnMsgListener connMsgListener) {
        mNvwaConnService.registerBroadcastConnMsg(connMsgListener);
    }

    public void sendMessageToScene(String sceneID, Map<String, Object> body, JsonCallback callback) {
        mNvwaConnService.sendMessageToScene(sceneID, body, callback);
    }

    public void sendMessageToUser(Long userID, Map<String, Object> body, JsonCallback callback) {
        mNvwaConnService.sendMessageToUser(userID, body, callback);
    }

    public void unRegisterBroadcastConnMsg(String subscribeID) {
        mNvwaConnService.unRegisterBroadcastConnMsg(subscribeID);
    }

    public void unRegisterBroadcastConnMsg() {
        mNvwaConnService.unRegisterBroadcastConnMsg();
    }

}
