package com.quavatro.cyvozo.network.quality.observer;

import const_.case__2;
import const_.goto__2;
import const_.static_;
import const_.throws_;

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

    /**
     * One callback per phase of an HTTP request. Each takes the call as its first argument, so a
     * single observer can tell concurrent calls apart.
     */
    void dnsStart(case__2 call, String domainName);

    void dnsEnd(case__2 call, String domainName, List<InetAddress> inetAddressList);

    void connectionAcquired(case__2 call, goto__2 connection);

    void secureConnectStart(case__2 call);

    void secureConnectEnd(case__2 call, Handshake handshake);

    void connectStart(case__2 call, InetSocketAddress inetSocketAddress, Proxy proxy);

    void connectEnd(case__2 call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol);

    /**
     * The failed attempt's IOException is passed along with the address, proxy and protocol it
     * used.
     */
    void connectFailed(case__2 call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe);

    void connectionReleased(case__2 call, goto__2 connection);

    void requestHeadersStart(case__2 call);

    void requestBodyStart(case__2 call);

    /**
     * Byte counts are the totals for the whole request body or response body.
     */
    void requestBodyEnd(case__2 call, long requestBodyBytesSent);

    void requestHeadersEnd(case__2 call, static_ request);

    void responseHeadersStart(case__2 call);

    void responseHeadersEnd(case__2 call, throws_ response);

    void responseBodyStart(case__2 call);

    void responseBodyEnd(case__2 call, long responseBodyBytesSent);

    void callStart(case__2 call);

    void callEnd(case__2 call);

    void callFailed(case__2 call, IOException ioe);

    /**
     * Invoked with each call, so an implementation can return a fresh observer holding per-call
     * state.
     */
    interface Factory {
        HttpEventObserver create(case__2 call);
    }

}
