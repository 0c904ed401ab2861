/*
 * Collects per-request timings and connection details from OkHttp call events into a
 * NetworkLogModel, feeds round-trip samples to IkNetQualityEvaluator, and forwards each event to
 * per-call observers. FACTORY builds one listener per call, giving it a new id and the observers
 * made by the statically registered factories. Each callback stamps a System.nanoTime value and
 * derives phase durations from stamps set by earlier callbacks, so the results rely on OkHttp's
 * event order: callStart, dns, connect, secure connect, connectionAcquired, request, response,
 * then callEnd or callFailed. At callEnd or callFailed the model gets quality scores and is handed
 * to NetworkLogManager.
 */
package com.quavatro.cyvozo.network.quality;

import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.cyvozo.network.quality.filter.DnsOptimizeFilter;
import com.quavatro.cyvozo.network.quality.observer.HttpEventObserver;
import com.quavatro.cyvozo.network.quality.track.NetworkLogManager;
import com.quavatro.cyvozo.network.quality.track.NetworkLogModel;
import com.quavatro.cyvozo.network.quality.utils.SysProxyInspectUtils;
import com.quavatro.cyvozo.network.quality.utils.XidUtils;
import com.quavatro.cyvozo.tracker.TrackerConfig;
import com.quavatro.cyvozo.tracker.Trackers;

import okhttp3.Call;
import okhttp3.Route;
import okhttp3.Connection;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.EventListener;
import okhttp3.Response;
import okhttp3.Headers;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Handshake;
import okhttp3.Protocol;

/**
 * 只获取部分网络指标，用于数据上报
 */

public class HttpEventListener extends EventListener {

    public static final String TAG = "NetworkQuality";

    /**
     * Divisor from nanoseconds to milliseconds: 2,500,000 ns / 1e6 gives 2.5 ms.
     */
    public static final double UNIT_1000000 = 1000000d;

    /**
     * Taken from FACTORY's counter, so ids start at 1 and go up by one per created listener.
     */
    public final long callId;

    /**
     * Every *Time field below holds a System.nanoTime stamp and stays 0 until its event fires, so
     * a difference against a missing stamp is measured from 0.
     */
    public long callStartTime;

    public long callEndTime;

    public long callFailedTime;

    public long dnsStartTime;

    public long dnsEndTime;

    public long connectStartTime;

    public long connectEndTime;

    public long connectFailedTime;

    public long connectionAcquiredTime;

    public long connectionReleasedTime;

    public long requestHeadersStartTime;

    public long requestHeadersEndTime;

    public long requestBodyStartTime;

    public long requestBodyEndTime;

    public long responseHeadersStartTime;

    public long responseHeadersEndTime;

    public long responseBodyStartTime;

    public long responseBodyEndTime;

    public long secureConnectstartTime;

    public long secureConnectEndTime;

    /**
     * Set by FACTORY to System.nanoTime at listener creation, before callStart.
     */
    public long fetchStartTime;

    /**
     * Becomes true only when connectStart fires, meaning the call opened a new connection instead
     * of reusing a pooled one; cost and block depend on it.
     */
    public boolean connUnReused;

    /**
     * One model per call, filled in piece by piece by the callbacks and passed to
     * NetworkLogManager at callEnd or callFailed.
     */
    public NetworkLogModel networkLogModel;

    public Uri uri;

    /**
     * Format that gives three decimals, for example 12.3456 ms becomes "12.346".
     */
    public static final String COUNT_3 = "%.3f";

    /**
     * 请求取消异常
     */
    public static final int REQ_CANCEL_EXCEPTION = 1001;

    /**
     * 一般的Socket异常
     */
    public static final int SOCKET_EXCEPTION = 1002;

    /**
     * Socket超时
     */
    public static final int SOCKET_TIMEOUT_EXCEPTION = 1003;

    /**
     * Host异常
     */
    public static final int UNKNOWN_HOST_EXCEPTION = 1004;

    /**
     * 协议异常
     */
    public static final int PROTOCOL_EXCEPTION = 1005;

    /**
     * 端口不可达
     */
    public static final int PORT_UNREACHABLE_EXCEPTION = 1006;

    /**
     * 路由主机不可达
     */
    public static final int NOROUTE_TO_HOST_EXCEPTION = 1007;

    /**
     * 错误的URL地址
     */
    public static final int MALFORMED_URL_EXCEPTION = 1008;

    /**
     * HTTP请求重试失败
     */
    public static final int HTTP_RETRY_EXCEPTION = 1009;

    /**
     * 连接异常
     */
    public static final int CONNECT_EXCEPTION = 1010;

    /**
     * 无效IP和Port的异常（BindException）
     */
    public static final int BIND_EXCEPTION = 1011;

    /**
     * 无效的响应
     */
    public static final int INVALID_RESPONSE_EXCEPTION = 1012;

    /**
     * 无权限的响应
     */
    public static final int PERMISSION_DENIED_EXCEPTION = 1013;

    /**
     * Observers for this call only; each callback forwards its event to them after updating the
     * model.
     */
    public ArrayList<HttpEventObserver> mObservers;

    /**
     * Shared by all listeners; a copy-on-write list lets factories register or unregister on any
     * thread while FACTORY iterates over it, and a change only affects listeners created
     * afterwards.
     */
    public static CopyOnWriteArrayList<HttpEventObserver.Factory> sObserverFactories = new CopyOnWriteArrayList<>();

    public static void registerObserverFactory(HttpEventObserver.Factory factory) {
        sObserverFactories.add(factory);
    }

    public static void unregisterObserverFactory(HttpEventObserver.Factory factory) {
        sObserverFactories.remove(factory);
    }

    /**
     * Optional check used in connectionAcquired; when unset, dnsOptimize is reported as "-1".
     */
    public static DnsOptimizeFilter sDnsOptimizeFilter;

    public static void setDnsOptimizeFilter(DnsOptimizeFilter filter) {
        sDnsOptimizeFilter = filter;
    }

    /**
     * Copies host, path and scheme from the parsed uri; fetchStart is wall-clock milliseconds,
     * unlike the nanoTime stamp fields.
     */
    private void initRequest() {
        networkLogModel.fetchStart = String.valueOf(System.currentTimeMillis());
        networkLogModel.reqHost = uri.getHost();
        networkLogModel.reqPath = uri.getPath();
        networkLogModel.reqScheme = uri.getScheme();
    }

    /**
     * Parses the OkHttp URL into an android Uri so host, path and query parameters can be read
     * later, then fills in the request fields of the model.
     */
    public HttpEventListener(long callId, HttpUrl httpUrl, long fetchStartTime, ArrayList<HttpEventObserver> observers) {
        this.callId = callId;
        this.fetchStartTime = fetchStartTime;
        networkLogModel = new NetworkLogModel();
        uri = Uri.parse(httpUrl.toString());
        mObservers = observers;
        initRequest();
    }

    /**
     * Finishes the timing fields, may send an RTT sample, adds quality scores and hands the model
     * to NetworkLogManager before notifying observers.
     */
    @Override
    public void callEnd(Call call) {
        super.callEnd(call);

        callEndTime = System.nanoTime();
        // cost starts at the first network step this call actually took: DNS start when a new
        // connection also resolved a name, connect start when a new connection skipped DNS, or
        // request-header start when a pooled connection was reused.
        if (connUnReused) {
            if (!TextUtils.isEmpty(networkLogModel.dns)) {
                networkLogModel.cost = String.valueOf((callEndTime - dnsStartTime) / UNIT_1000000);
            } else {
                networkLogModel.cost = String.valueOf((callEndTime - connectStartTime) / UNIT_1000000);
            }
        } else {
            networkLogModel.cost = String.valueOf((callEndTime - requestHeadersStartTime) / UNIT_1000000);
        }
        networkLogModel.ucost = networkLogModel.cost;
        // total covers the whole call, for example callStart at 0 and callEnd at 350,000,000 ns
        // gives "350.0"; plain String.valueOf, so not limited to three decimals.
        networkLogModel.total = String.valueOf((callEndTime - callStartTime) / UNIT_1000000);

        //上报请求结束
        try {
            // respCode was set by responseHeadersEnd; if the call never got there it can be null,
            // and parseInt throws into the empty catch, so no sample is sent.
            int respCode = Integer.parseInt(networkLogModel.respCode);
            // Client-error codes 400 to 499 are left out of the RTT sample; 200 or 503 are
            // reported, 404 is not.
            if (respCode < 400 || 500 <= respCode) {
                // rtt runs from request-header start to response-header end, so it leaves out DNS
                // and connect time.
                double rtt = (responseHeadersEndTime - requestHeadersStartTime) / UNIT_1000000;
                // Payload size in KB from Content-Length; when that header was absent respSize is
                // null, parseLong throws and the sample is dropped.
                double pk = Long.parseLong(networkLogModel.respSize) / 1024.0d;
                // wt is the time before headers went out that was neither DNS nor connect, for
                // example call start 0, DNS 10 to 30 ms, connect 30 to 80 ms, headers at 100 ms
                // gives 100 - 20 - 50 = 30 ms; on a reused connection both spans are 0.
                double wt = (requestHeadersStartTime - callStartTime - (dnsEndTime - dnsStartTime) - (connectEndTime - connectStartTime)) / UNIT_1000000;
                HttpRttReport rttReport = new HttpRttReport(rtt, pk, wt);
                rttReport.statusCode = respCode;
                IkNetQualityEvaluator.getInstance().updateRttReport(rttReport);
            }
        } catch (Exception e) {
        }
        // Read after the update above, so the scores already include this call's sample.
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        networkLogModel.netStatus = netQuality.getNetQualityString();
        networkLogModel.delayScore = String.valueOf(netQuality.delayScore);
        networkLogModel.stabilityScore = String.valueOf(netQuality.stabilityScore);
        networkLogModel.waitScore = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        recordEventLog("callEnd");
        // Calls to the /log/upload path are left out of the collected logs, so such requests add
        // no entries of their own.
        if (!TextUtils.equals(networkLogModel.reqPath, "/log/upload")) {
            NetworkLogManager.getInstance().addNetworkLogModel(networkLogModel);
        }
        if (mObservers != null) {
            // A null entry ends the loop and the observers after it get no event; lists built by
            // FACTORY hold no nulls. The same loop appears in every callback below.
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.callEnd(call);
            }
        }
    }

    /*异常时获取错误码，超时*/
    private void recordExceptionCode(IOException ioe) {
        // SocketException is the parent of ConnectException, PortUnreachableException,
        // NoRouteToHostException and BindException, so those are tested first and the generic
        // SocketException check comes last.
        if (ioe instanceof ConnectException) {
            networkLogModel.respCode = String.valueOf(CONNECT_EXCEPTION);
        } else if (ioe instanceof SocketTimeoutException) {
            networkLogModel.respCode = String.valueOf(SOCKET_TIMEOUT_EXCEPTION);
        } else if (ioe instanceof UnknownHostException) {
            networkLogModel.respCode = String.valueOf(UNKNOWN_HOST_EXCEPTION);
        } else if (ioe instanceof ProtocolException) {
            networkLogModel.respCode = String.valueOf(PROTOCOL_EXCEPTION);
        } else if (ioe instanceof PortUnreachableException) {
            networkLogModel.respCode = String.valueOf(PORT_UNREACHABLE_EXCEPTION);
        } else if (ioe instanceof NoRouteToHostException) {
            networkLogModel.respCode = String.valueOf(NOROUTE_TO_HOST_EXCEPTION);
        } else if (ioe instanceof MalformedURLException) {
            networkLogModel.respCode = String.valueOf(MALFORMED_URL_EXCEPTION);
        } else if (ioe instanceof HttpRetryException) {
            networkLogModel.respCode = String.valueOf(HTTP_RETRY_EXCEPTION);
        } else if (ioe instanceof BindException) {
            networkLogModel.respCode = String.valueOf(BIND_EXCEPTION);
        } else if (ioe instanceof SocketException) {
            networkLogModel.respCode = String.valueOf(SOCKET_EXCEPTION);
        } else {
            // Unmatched exceptions are classified by message text; if no phrase matches, respCode
            // keeps its earlier value, which may be an HTTP status or null.
            if (ioe != null) {
                String ioMessage = ioe.getMessage();
                if (!TextUtils.isEmpty(ioMessage) && ioMessage.contains("Canceled")) {
                    //请求取消
                    networkLogModel.respCode = String.valueOf(REQ_CANCEL_EXCEPTION);
                } else if (!TextUtils.isEmpty(ioMessage) && ioMessage.contains("Invalid Response")) {
                    //无效响应
                    networkLogModel.respCode = String.valueOf(INVALID_RESPONSE_EXCEPTION);
                } else if (!TextUtils.isEmpty(ioMessage) && ioMessage.contains("Permission Denied Response")) {
                    //无权限
                    networkLogModel.respCode = String.valueOf(PERMISSION_DENIED_EXCEPTION);
                }
            }
        }
    }

    /**
     * Same flow as callEnd, but the exception is first turned into a code in respCode, and the RTT
     * sample is sent only for timeouts and unknown hosts.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        recordExceptionCode(ioe);
        callFailedTime = System.nanoTime();
        // Same choice of start point as in callEnd, measured to the failure time instead of the
        // end time.
        if (connUnReused) {
            if (!TextUtils.isEmpty(networkLogModel.dns)) {
                networkLogModel.cost = String.valueOf((callFailedTime - dnsStartTime) / UNIT_1000000);
            } else {
                networkLogModel.cost = String.valueOf((callFailedTime - connectStartTime) / UNIT_1000000);
            }
        } else {
            networkLogModel.cost = String.valueOf((callFailedTime - requestHeadersStartTime) / UNIT_1000000);
        }
        networkLogModel.ucost = networkLogModel.cost;
        networkLogModel.total = String.valueOf((callFailedTime - callStartTime) / UNIT_1000000);

        //上报请求异常
        try {
            // A null or non-numeric respCode, or a non-numeric respSize, throws here, and the empty
            // catch drops the report. A missing respSize counts as 0. The log fields below are
            // still filled.
            int respCode = Integer.parseInt(networkLogModel.respCode);
            if (respCode == SOCKET_TIMEOUT_EXCEPTION || respCode == UNKNOWN_HOST_EXCEPTION) {
                // Timeouts and unknown-host failures are all reported with a fixed 10,000 ms round
                // trip, not a measured one.
                int rtt = 10000;//超时统一10s
                double pk = TextUtils.isEmpty(networkLogModel.respSize) ? 0d : Long.parseLong(networkLogModel.respSize) / 1024.0d;
                double wt = (requestHeadersStartTime - callStartTime - (dnsEndTime - dnsStartTime) - (connectEndTime - connectStartTime)) / UNIT_1000000;
                HttpRttReport rttReport = new HttpRttReport(rtt, pk, wt);
                rttReport.statusCode = respCode;
                IkNetQualityEvaluator.getInstance().updateRttReport(rttReport);
            }
        } catch (Exception e) {
        }
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        networkLogModel.netStatus = netQuality.getNetQualityString();
        networkLogModel.delayScore = String.valueOf(netQuality.delayScore);
        networkLogModel.stabilityScore = String.valueOf(netQuality.stabilityScore);
        networkLogModel.waitScore = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        recordEventLog("callFailed");
        if (!TextUtils.equals(networkLogModel.reqPath, "/log/upload")) {
            NetworkLogManager.getInstance().addNetworkLogModel(networkLogModel);
        }

        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.callFailed(call, ioe);
            }
        }
    }

    /**
     * Stamps the start used by task, total and wt, and records the HTTP method.
     */
    @Override
    public void callStart(Call call) {
        super.callStart(call);
        callStartTime = System.nanoTime();
        networkLogModel.reqMethod = call.request().method();
        recordEventLog("callStart");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.callStart(call);
            }
        }
    }

    /**
     * connect is the TCP, and where used TLS, connection setup time, for example 30 ms to 80 ms
     * gives "50.000".
     */
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        connectEndTime = System.nanoTime();
        long connTime = connectEndTime - connectStartTime;
        networkLogModel.connect = safeConvertCost(connTime);
        recordEventLog("connectEnd");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.connectEnd(call, inetSocketAddress, proxy, protocol);
            }
        }
    }

    /**
     * OkHttp may try another route after this, and a later connectStart then overwrites
     * connectStartTime; respCode keeps the code from this failure unless a later step replaces it.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        recordExceptionCode(ioe);
        connectFailedTime = System.nanoTime();
        long connTime = connectFailedTime - connectStartTime;
        networkLogModel.connect = safeConvertCost(connTime);
        recordEventLog("connectFailed");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
            }
        }
    }

    /**
     * task is set here only when dnsStart did not already set it, so it marks the wait before the
     * first network step.
     */
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        connectStartTime = System.nanoTime();
        if (TextUtils.isEmpty(networkLogModel.task)) {
            long taskTime = connectStartTime - callStartTime;
            networkLogModel.task = safeConvertCost(taskTime);
        }

        // Marks the call as using a new connection; both flags stay set even if the connection
        // later fails.
        connUnReused = true;
        networkLogModel.conReused = "0";
        recordEventLog("connectStart");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.connectStart(call, inetSocketAddress, proxy);
            }
        }
    }

    /**
     * Runs for new and pooled connections alike, so the IP, protocol, proxy and certificate fields
     * are filled either way.
     */
    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        connectionAcquiredTime = System.nanoTime();

        try {
            // Throws if the socket has no remote address; the catch then also skips dnsOptimize.
            networkLogModel.ip = ((InetSocketAddress) connection.socket().getRemoteSocketAddress()).getAddress().getHostAddress();

            // "-1" means no filter is set, "0" means host or IP is empty or the filter rejects the
            // pair, and "1" means the filter accepts it.
            networkLogModel.dnsOptimize = (sDnsOptimizeFilter == null
                    ? "-1"
                    : ((TextUtils.isEmpty(networkLogModel.reqHost) || TextUtils.isEmpty(networkLogModel.ip))
                    ? "0"
                    : (sDnsOptimizeFilter.filtrate(networkLogModel.reqHost, networkLogModel.ip) ? "1" : "0")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        networkLogModel.netProtocolName = connection.protocol().toString();
        Handshake handshake = connection.handshake();

        networkLogModel.sysProxy = SysProxyInspectUtils.getProxyStatusDescription();

        Route route = connection.route();
        Proxy routeProxy = route == null ? null : route.proxy();
        // "custom" when the route or its proxy is missing, "no" for a direct connection, and "yes"
        // for any other proxy type.
        networkLogModel.reqProxy = routeProxy == null ? "custom" : ((routeProxy != null && routeProxy.type() == Proxy.Type.DIRECT) ? "no" : "yes");

        // handshake is null on plain HTTP connections, so the TLS and certificate fields stay
        // unset.
        if (handshake != null) {
            networkLogModel.tlsProtocolVersion = handshake.tlsVersion().javaName();

            List<Certificate> peerCertificates = handshake.peerCertificates();
            if (peerCertificates != null && !peerCertificates.isEmpty()) {
                // Only the first certificate in the peer chain is read.
                Certificate certificate = peerCertificates.get(0);
                if (certificate instanceof X509Certificate) {
                    X509Certificate x509Certificate = (X509Certificate) certificate;
                    Principal issuerDN = x509Certificate.getIssuerDN();
                    Principal subjectDN = x509Certificate.getSubjectDN();
                    networkLogModel.peerCertIssuer = issuerDN == null ? "" : issuerDN.getName();
                    networkLogModel.peerCertSubject = subjectDN == null ? "" : subjectDN.getName();
                }
            }
        }
        recordEventLog("connectionAcquired");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.connectionAcquired(call, connection);
            }
        }
    }

    /**
     * Only stamps the time and notifies observers; no field of the model depends on it.
     */
    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);

        connectionReleasedTime = System.nanoTime();
        recordEventLog("connectionReleased");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.connectionReleased(call, connection);
            }
        }
    }

    /**
     * dns is the resolution time and also signals callEnd and callFailed to measure cost from DNS
     * start.
     */
    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        dnsEndTime = System.nanoTime();
        long dnsTime = dnsEndTime - dnsStartTime;
        networkLogModel.dns = safeConvertCost(dnsTime);
        recordEventLog("dnsEnd");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.dnsEnd(call, domainName, inetAddressList);
            }
        }
    }

    /**
     * task is the wait from call start to DNS start, for example 3,200,000 ns gives "3.200".
     */
    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        dnsStartTime = System.nanoTime();
        long taskTime = dnsStartTime - callStartTime;
        networkLogModel.task = safeConvertCost(taskTime);
        recordEventLog("dnsStart");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.dnsStart(call, domainName);
            }
        }
    }

    /**
     * Fires only when the request has a body, so reqCost stays unset for body-less requests.
     */
    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        //byteCount is the number of bytes in the request body, not including header data
        requestBodyEndTime = System.nanoTime();
        //reqCost实际总耗时，包括获取header+body时间
        long headerTime = requestBodyEndTime - requestHeadersStartTime;
        networkLogModel.reqCost = safeConvertCost(headerTime);
        networkLogModel.totalBytesSent = String.valueOf(byteCount);
        recordEventLog("requestBodyEnd");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.requestBodyEnd(call, byteCount);
            }
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        requestBodyStartTime = System.nanoTime();
        recordEventLog("requestBodyStart");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.requestBodyStart(call);
            }
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        requestHeadersEndTime = System.nanoTime();

        recordEventLog("requestHeadersEnd");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.requestHeadersEnd(call, request);
            }
        }
    }

    /**
     * Stamps the start point used for a reused connection's cost and for rtt and wt.
     */
    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        requestHeadersStartTime = System.nanoTime();

        // block is the gap between a new connection being ready and the headers starting; with a
        // reused connection it stays unset.
        if (connUnReused) {
            long blockTime = requestHeadersStartTime - connectEndTime;
            networkLogModel.block = safeConvertCost(blockTime);
        }

        // When the call did no DNS or connect, task becomes the whole wait from call start to
        // headers.
        if (TextUtils.isEmpty(networkLogModel.task)) {
            long taskTime = requestHeadersStartTime - callStartTime;
            networkLogModel.task = safeConvertCost(taskTime);
        }

        // reqStart is wall-clock milliseconds, unlike the nanoTime stamps.
        networkLogModel.reqStart = String.valueOf(System.currentTimeMillis());
        recordEventLog("requestHeadersStart");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.requestHeadersStart(call);
            }
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        //byteCount is the number of bytes in the response body, not including header data
        responseBodyEndTime = System.nanoTime();

        // resCost runs from response-header start to body end, so it covers both headers and body.
        long responseBodyTime = responseBodyEndTime - responseHeadersStartTime;
        networkLogModel.resCost = safeConvertCost(responseBodyTime);

        // req covers the whole exchange, from request-header start to response-body end.
        long responseTime = responseBodyEndTime - requestHeadersStartTime;

        networkLogModel.req = safeConvertCost(responseTime);

        networkLogModel.totalBytesReceived = String.valueOf(byteCount);
        recordEventLog("responseBodyEnd");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.responseBodyEnd(call, byteCount);
            }
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        responseBodyStartTime = System.nanoTime();
        recordEventLog("responseBodyStart");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.responseBodyStart(call);
            }
        }
    }

    /**
     * Records the HTTP status and Content-Length, which the callEnd RTT sample depends on, and
     * derives the exid value.
     */
    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        responseHeadersEndTime = System.nanoTime();

        long sentRequestAtMillis = response.sentRequestAtMillis();
        long receivedResponseAtMillis = response.receivedResponseAtMillis();
        networkLogModel.reqTime = String.valueOf(sentRequestAtMillis);
        networkLogModel.respTime = String.valueOf(receivedResponseAtMillis);
        networkLogModel.respCode = String.valueOf(response.code());
        Headers headers = response.headers();
        if (headers != null) {
            // Headers.get gives null when Content-Length is absent, for example with chunked
            // responses.
            networkLogModel.respSize = headers.get("Content-Length");
        } else {
            networkLogModel.respSize = "";
        }
        try {
            Trackers trackers = Trackers.getInstance();
            TrackerConfig trackerConfig = trackers.getTrackerConfig();
            // An empty uid is used when no tracker config exists; any failure while building the
            // exid is caught so the event still reaches observers.
            String uid = "";
            if (trackerConfig != null) {
                uid = trackerConfig.getUid();
            }
            String xid = uri.getQueryParameter("xid");
            networkLogModel.exid = XidUtils.genXid(uri.getPath(), uid, xid, String.valueOf(sentRequestAtMillis));
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordEventLog("responseHeadersEnd");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.responseHeadersEnd(call, response);
            }
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        responseHeadersStartTime = System.nanoTime();
        recordEventLog("responseHeadersStart");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.responseHeadersStart(call);
            }
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        secureConnectEndTime = System.nanoTime();
        // secureConnect is the TLS handshake time, measured from secureConnectStart.
        long secureConnTime = secureConnectEndTime - secureConnectstartTime;
        networkLogModel.secureConnect = safeConvertCost(secureConnTime);
        recordEventLog("secureConnectEnd");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.secureConnectEnd(call, handshake);
            }
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        secureConnectstartTime = System.nanoTime();
        recordEventLog("secureConnectStart");
        if (mObservers != null) {
            for (HttpEventObserver ob : mObservers) {
                if (ob == null) {
                    break;
                }
                ob.secureConnectStart(call);
            }
        }
    }

    /**
     * Converts nanoseconds to milliseconds with three decimals, for example 1,234,567 ns gives
     * "1.235"; the fixed locale keeps the decimal separator independent of the device locale, and
     * "0" is returned if formatting throws.
     */
    private String safeConvertCost(long deltaNanos) {
        try {
            return String.format(Locale.CHINA, COUNT_3, (deltaNanos / UNIT_1000000));
        } catch (Exception e) {
        }
        return "0";
    }

    private void recordEventLog(String eventLog) {
        // Acts only for callEnd and callFailed, and only when a tracker config exists and reports
        // itself debuggable; it then builds a text form of the whole model.
        if (eventLog.equalsIgnoreCase("callEnd") || eventLog.equalsIgnoreCase("callFailed")) {
            TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
            if (trackerConfig != null && trackerConfig.isDebuggable()) {
                String log = "Network info: " + networkLogModel.toString();
            }
        }
    }

    /**
     * OkHttp calls create once per call, so each call gets its own listener, timing fields and
     * model.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        // Atomic so calls created at the same time on different threads still get distinct ids.
        public final AtomicLong nextCallId = new AtomicLong(1L);

        @Override
        public EventListener create(Call call) {
            // Called on every listener creation, before the observers for this call are built.
            NetworkLogManager.getInstance().startForeBackgroundReport();
            long callId = nextCallId.getAndIncrement();
            ArrayList<HttpEventObserver> httpEventObservers = new ArrayList<HttpEventObserver>();
            // Iterates a snapshot of the registered factories; a null factory, or one that returns
            // null, adds no observer, which keeps nulls out of the list.
            for (HttpEventObserver.Factory f : sObserverFactories) {
                HttpEventObserver ob = f != null ? f.create(call) : null;
                if (ob != null) {
                    httpEventObservers.add(ob);
                }
            }
            // fetchStartTime is stamped here, before OkHttp fires callStart.
            return new HttpEventListener(callId, call.request().url(), System.nanoTime(), httpEventObservers);
        }
    };
}
