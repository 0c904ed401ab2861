/*
 * Contract for subscribing listeners to broadcast connection messages by subscribe ID, and for
 * sending map bodies to a scene or to one user, with results reported through JsonCallback.
 */
package com.obronix.common.nvwaconnsdk.api;

import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import else_.import_.do_.else_.message.JsonCallback;

import java.util.Map;

public interface NvwaConnService {

    void registerBroadcastConnMsg(String subscribeID, ConnMsgListener connMsgListener);

    void registerBroadcastConnMsg(ConnMsgListener connMsgListener);

    void sendMessageToScene(String sceneID, Map<String, Object> body, JsonCallback callback);

    void sendMessageToUser(Long userID, Map<String, Object> body, JsonCallback callback);

    void unRegisterBroadcastConnMsg(String subscribeId);

    void unRegisterBroadcastConnMsg();

}
