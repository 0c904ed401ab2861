/*
 * Implements every ConnectionListener callback by writing one IKLog line under the
 * ConnStateObserver tag, and takes no other action. NewConnServiceImpl installs it whenever no
 * listener is supplied.
 */
package com.obronix.common.newconnection.impl;

import com.quavatro.cyvozo.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.GsonManager;

import conn.client.core.channel.ConnectionListener;
import conn.client.core.channel.ProtocolPacket;
import app.net.endpoint.Endpoint;

/**
 * tcp channel 状态及数据回调
 */
public class ConnStateObserverDefault implements ConnectionListener {

    public static final String TAG = "ConnStateObserver";

    @Override
    public void onChannelActive() {
        IKLog.i(TAG, "onChannelActive");
    }

    @Override
    public void onChannelInActive() {
        IKLog.i(TAG, "onChannelInActive");
    }

    @Override
    public void onChannelRead(ProtocolPacket packet) {
        // The logged content is whatever the packet's toString produces.
        IKLog.i(TAG, "onChannelRead--->msg:" + packet.toString() );
    }

    @Override
    public void onConnectCanceled(Endpoint endpoint, long l) {
        IKLog.i(TAG, "onConnectCanceled--->addr:" + endpoint.toString() + "--->cost:" + l);

    }

    @Override
    public void onConnectFailed(Throwable throwable, long l) {
        IKLog.i(TAG, "onConnectFailed--->cause:" + throwable.getMessage() + "--->cost:" + l);
    }

    @Override
    public void onConnectStart() {
        IKLog.i(TAG, "onConnectStart");
    }

    @Override
    public void onConnectSuccess(Endpoint endpoint, long l) {
        IKLog.i(TAG, "onConnectSuccess--->addr:" + endpoint.toString() + "--->cost:" + l);
    }

    @Override
    public void onExceptionCaught(Throwable throwable) {
        IKLog.i(TAG, "onExceptionCaught--->cause:" + throwable.getMessage());
    }

    @Override
    public void onShutdown() {
        IKLog.i(TAG, "onShutdown");
    }

    @Override
    public void onUserEvent(Object o) {
        // The event is serialized to JSON through the shared GsonManager instance instead of using
        // toString.
        IKLog.i(TAG, "onUserEvent--->event:" + GsonManager.getInstance().toJson(o));
    }
}
