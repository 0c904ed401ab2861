/*
 * Callback interface with a no-op default for each stage of an HTTP call. The stages are DNS
 * lookup, connect and TLS handshake, connection acquire and release, request and response headers
 * and bodies, and the start, end or failure of the call. Implementers override only the stages
 * they need. Factory creates one observer per Call, which lets an observer keep per-call state
 * such as stage timestamps.
 */
package com.quavatro.cyvozo.network.quality.observer;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Handshake;
import okhttp3.Protocol;

/**
 * 监听http请求各个阶段通知
 *
 */

public interface HttpEventObserver {

    default void dnsStart(Call call, String domainName) {}

    default void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {}

    default void connectionAcquired(Call call, Connection connection) {}

    default void secureConnectStart(Call call) {}

    default void secureConnectEnd(Call call, Handshake handshake) {}

    default void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {}

    default void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {}

    /**
     * Reports a failed connect attempt with the endpoint and proxy that were tried and the
     * IOException that ended it.
     */
    default void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {}

    default void connectionReleased(Call call, Connection connection) {}

    default void requestHeadersStart(Call call) {}

    default void requestBodyStart(Call call) {}

    default void requestBodyEnd(Call call, long requestBodyBytesSent) {}

    default void requestHeadersEnd(Call call, Request request) {}

    default void responseHeadersStart(Call call) {}

    default void responseHeadersEnd(Call call, Response response) {}

    default void responseBodyStart(Call call) {}

    default void responseBodyEnd(Call call, long responseBodyBytesSent) {}

    default void callStart(Call call) {}

    default void callEnd(Call call) {}

    default void callFailed(Call call, IOException ioe) {}

    /**
     * Called with each new Call, so every call gets its own observer.
     */
    interface Factory {
        HttpEventObserver create(Call call);
    }

}
