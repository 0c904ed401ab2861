/*
 * Provides the in-app push channel, which gets messages from PushEventBus instead of a vendor
 * service. The init method subscribes a listener that converts each non-null JSON message to a
 * string and hands it to the pass-through handler with type PUSH_TYPE_INKE. Only the device-id
 * registration override does anything, and it only writes a log line; the user-id and unregister
 * overrides have empty bodies.
 */
package com.quavatro.ikpush.platform.inke;

import android.content.Context;

import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.cyvozo.logger.IKLog;

import else_.import_.do_.observer.ObserverUpdateBridge;
import else_.import_.do_.observer.PushMessageListener;
import else_.import_.do_.observer.PushEventBus;

import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class InKePushLoader extends PushLoader {
    public static final int PUSH_TYPE_INKE = 1;

    @Override
    public List<String> getSupportLaunchers() {
        // Names the single launcher this loader supports; Collections.singletonList returns an
        // immutable list.
        return Collections.singletonList(
                "CupidLauncher"
        );
    }

    @Override
    public void init(Context context) {
        // Each call to init adds another listener, and nothing in this class removes it.
        PushEventBus.getInstance().addListener(new PushMessageListener() {
            @Override
            public void onNewMsg(JSONObject msg) {
                // Null messages are dropped; otherwise the whole JSON object is serialized with
                // toString before it is handed off.
                if (msg != null) {
                    PassThroughHandler.handle(context,
                            PUSH_TYPE_INKE,
                            msg.toString()
                    );
                }
            }

            @Override
            public void update(Observable observable, Object o) {
                // The Observer update callback is delegated to ObserverUpdateBridge, which
                // receives this listener along with the observable and its argument.
                ObserverUpdateBridge.update(this, observable, o);
            }
        });
    }

    @Override
    public void register(Context context, int sUID) {
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils", "InKePushLoader registerByDeviceId");
    }

    @Override
    public void unRegister(Context context, int sUID) {

    }

    @Override
    public void unRegisterByDeviceId(Context context) {

    }
}
