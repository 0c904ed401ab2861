/*
 * Lets callers subscribe to broadcast messages under an id and send messages to a scene or to a
 * single user, all through the shared connection service. Registering stores one listener per
 * subscribe id in a concurrent map and subscribes that id. The first registration also adds one
 * shared observer, which is removed again when the map empties. The observer picks a listener by
 * the message's "liveid", falling back to "userid", and delivers each item of the "ms" array
 * separately. The constructor hooks a login-state listener so that logging out unsubscribes every
 * id.
 */
package com.obronix.common.nvwaconnsdk.impl;

import com.quavatro.cyvozo.logger.IKLog;
import com.obronix.common.baselibcomponent.listener.LoginStateListener;
import com.obronix.common.baselibcomponent.manager.LoginStateObserverManager;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.api.entity.ConnMessageEntity;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;
import com.obronix.common.nvwaconnsdk.api.NvwaConnService;
import com.obronix.common.nvwaconnsdk.entity.NvwaConnMessageBodyEntity;

import app.msg.dispatch.MsgListener;
import else_.import_.do_.else_.message.JsonCallback;
import app.sdk.lifecycle.registry.ServiceRegistry;
import java.util.Optional;
import java.util.function.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NvwaConnServiceImpl implements NvwaConnService {

    public static final String TAG = "NvwaConnSdk";

    /**
     * Default id used by the argument-less register and unregister overloads; incoming messages
     * reach its listener only when their liveid or userid equals this string.
     */
    public static final String ALL_SUBCRIBE_ID = "global";

    /**
     * Holds at most one listener per subscribe id. The observer looks ids up by a message's liveid
     * or userid, so a subscribe id must equal one of those fields to receive anything.
     */
    public Map<String, ConnMsgListener> mapConnMsgListener = new ConcurrentHashMap<>();

    public NvwaLoginLoginStateListener stateListener = new NvwaLoginLoginStateListener();

    public BroadcastMsgObserver broadcastMsgObserver = new BroadcastMsgObserver();

    /**
     * True while broadcastMsgObserver is registered with the connection service; it is cleared
     * when the last listener is unregistered, so a later registration adds the observer again.
     */
    public AtomicBoolean mRegistered = new AtomicBoolean();

    /**
     * Returns body "b"'s "ev" field, or "" when either is missing: {"b":{"ev":"x"}} gives "x", and
     * {} gives "".
     */
    public static String getEvent(JSONObject message) {
        return Optional.ofNullable(message.optJSONObject("b"))
                .map(new Function<JSONObject, String>() {
                    @Override
                    public String apply(JSONObject body) {
                        return body.optString("ev");
                    }

                    // Only delegates to the interface default, so behaviour is the same as not
                    // overriding.
                    public Function andThen(Function after) {
                        return Function.super.andThen(after);
                    }

                    public Function compose(Function before) {
                        return Function.super.compose(before);
                    }
                })
                .orElse("");
    }

    /**
     * Registered at construction, so logout handling stays active for the whole life of this
     * instance.
     */
    public NvwaConnServiceImpl() {
        LoginStateObserverManager.getInstance().addLoginStateListener(stateListener);
    }

    /**
     * Each element of "ms" is delivered as a separate callback with the same event. The
     * message-level "liveid" is copied onto every item. Elements that are not JSON objects, such as
     * null, are skipped.
     */
    private void notifyConnMsgListener(JSONObject message, ConnMsgListener connMsgListener) throws JSONException {
        String event = getEvent(message);
        String liveId = message.optString("liveid");
        JSONArray jsonArray = message.optJSONArray("ms");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    // Items are converted through a JSON string round trip with Gson, and any
                    // item-level liveid is then overwritten by the message-level one.
                    MsgItemResEntity pci = GsonManager.getInstance().fromJson(jsonObject.toString(), MsgItemResEntity.class);
                    pci.liveid = liveId;
                    connMsgListener.onHandleMessage(event, pci);
                }
            }
        }
    }

    /**
     * Converts the entity to a JSON string with Gson and then to a JSONObject. If conversion
     * fails, the callback gets code -2 and nothing is sent; with a null callback the failure only
     * shows in the printed stack trace.
     */
    private void sendMessage(ConnMessageEntity connMessageEntity, JsonCallback callback) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(GsonManager.getInstance().toJson(connMessageEntity));
            IKLog.i(TAG, "sendMessage:" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            ServiceRegistry.getInstance().getService(NewConnectionService.class).send(jsonObject, callback);
        } else if (callback != null) {
            callback.onFail(-2, new Throwable("params convert json failed!"));
        }
    }

    @Override
    public void registerBroadcastConnMsg(String subscribeId, ConnMsgListener connMsgListener) {
        IKLog.i(TAG, "registerBroadcastConnMsg:subscribeID---" + subscribeId);
        // A second registration for an existing id keeps the first listener and does not subscribe
        // again.
        if (mapConnMsgListener.get(subscribeId) == null) {
            mapConnMsgListener.put(subscribeId, connMsgListener);
            ServiceRegistry.getInstance().getService(NewConnectionService.class).subscribe(subscribeId);
        }

        //保证只注册一次
        if (!mRegistered.get()) {
            ServiceRegistry.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(broadcastMsgObserver);
            mRegistered.set(true);
        }
    }

    @Override
    public void sendMessageToScene(String sceneID, Map<String, Object> body, JsonCallback callback) {
        NvwaConnMessageBodyEntity nvwaConnMessageBodyEntity = new NvwaConnMessageBodyEntity(body);
        // Scene messages use broadcast type "nvwa.c.bd" with the scene id as the entity's second
        // argument, and the body carries no user list.
        ConnMessageEntity.Broadcast broadcast = new ConnMessageEntity.Broadcast("nvwa.c.bd");
        ConnMessageEntity connMessageEntity = new ConnMessageEntity(broadcast, sceneID, nvwaConnMessageBodyEntity);
        sendMessage(connMessageEntity, callback);
    }

    @Override
    public void sendMessageToUser(Long userID, Map<String, Object> body, JsonCallback callback) {
        // The single user is wrapped in a one-element list. The message uses type "nvwa.c.thin"
        // and passes "" where scene sends pass the scene id.
        ArrayList<Long> me = new ArrayList<>();
        me.add(userID);
        NvwaConnMessageBodyEntity nvwaConnMessageBodyEntity = new NvwaConnMessageBodyEntity(me, body);
        ConnMessageEntity.Broadcast broadcast = new ConnMessageEntity.Broadcast("nvwa.c.thin");
        ConnMessageEntity connMessageEntity = new ConnMessageEntity(broadcast, "", nvwaConnMessageBodyEntity);
        sendMessage(connMessageEntity, callback);
    }

    @Override
    public void unRegisterBroadcastConnMsg(String subscribeId) {
        IKLog.i(TAG, "unRegisterBroadcastConnMsg:subscribeID---" + subscribeId);
        // Unknown ids are ignored, so no unsubscribe call is made for them.
        if (mapConnMsgListener.get(subscribeId) != null) {
            ServiceRegistry.getInstance().getService(NewConnectionService.class).unsubscribe(subscribeId);
            mapConnMsgListener.remove(subscribeId);
            //如果已经没有监听者，移除链接中心的接口
            if (mapConnMsgListener.size() == 0) {
                ServiceRegistry.getInstance().getService(NewConnectionService.class).unregisterMsgDataCenterObserver(broadcastMsgObserver);
                mRegistered.set(false);
            }
        }
    }

    @Override
    public void registerBroadcastConnMsg(ConnMsgListener connMsgListener) {
        registerBroadcastConnMsg(ALL_SUBCRIBE_ID, connMsgListener);
    }

    @Override
    public void unRegisterBroadcastConnMsg() {
        unRegisterBroadcastConnMsg(ALL_SUBCRIBE_ID);
    }


    /**
     * One instance serves every subscription and routes each incoming message to at most one
     * listener.
     */
    public class BroadcastMsgObserver implements MsgListener {

        private BroadcastMsgObserver() {
        }

        @Override
        public void onNewMsg(JSONObject jsonData) {
            try {
                IKLog.i(TAG, "onNewMsg:" + jsonData.toString());
                String liveId = jsonData.optString("liveid");
                // optString gives "" for missing fields, so a message with neither liveid nor
                // userid reaches only a listener registered under "". For example, {"liveid":"42"}
                // goes to the listener for "42" if one exists, else to the one for its userid.
                ConnMsgListener connMsgListener = mapConnMsgListener.get(liveId);
                if (connMsgListener == null) {
                    String userID = jsonData.optString("userid");
                    connMsgListener = mapConnMsgListener.get(userID);
                }
                if (connMsgListener != null) {
                    notifyConnMsgListener(jsonData, connMsgListener);
                }
            } catch (JSONException e) {
                // A JSON error is only printed and the rest of that message is dropped.
                e.printStackTrace();
            }
        }
    }

    public class NvwaLoginLoginStateListener implements LoginStateListener {

        private NvwaLoginLoginStateListener() {
        }

        //登出时取消所有订阅
        @Override
        public void onLoginOut() {
            // Removing entries through unRegisterBroadcastConnMsg during this loop is allowed
            // because ConcurrentHashMap iterators are weakly consistent and do not throw
            // ConcurrentModificationException. Each removal unsubscribes its id, and the last one
            // also unregisters the observer.
            for (Iterator<Map.Entry<String, ConnMsgListener>> iterator = mapConnMsgListener.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, ConnMsgListener> entry = iterator.next();
                String key = entry.getKey();
                unRegisterBroadcastConnMsg(key);
            }
        }
    }


}
