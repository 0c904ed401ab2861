/*
 * Switches between a normal DNS strategy and an adaptive one that watches OkHttp call events.
 * apply tears down the current strategy with abolish and sets up the new one with adopt. Only the
 * adaptive strategy acts: it registers an observer factory with HttpEventListener that makes one
 * observer per call. Each observer remembers the remote IP of the call's last connection attempt
 * or acquired connection. If the call fails with a timeout or connect error on the host's selected
 * IP in AppPingHelper, the choice is dropped and pooled connections to that IP take no new
 * streams.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import com.quavatro.cyvozo.network.quality.HttpEventListener;
import com.quavatro.cyvozo.network.quality.observer.HttpEventObserver;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.Deque;

import okhttp3.ConnectionPool;
import okhttp3.Protocol;
import okhttp3.internal.connection.RealConnection;

/**
 * DNS 策略助手
 */
public class DnsStrategyHelper {

    public static final String TAG = "DnsStrategyHelper";

    public static final DnsStrategyHelper sInstance = new DnsStrategyHelper();

    public static final int STRATEGY_NORMAL = 1;//正常策略
    public static final int STRATEGY_ADAPTION = STRATEGY_NORMAL + 1;//自适应策略

    public static DnsStrategyHelper getInstance() {
        return sInstance;
    }

    public HttpEventObserver.Factory mHttpEventObserverFactory;
    /**
     * Starts at 0, which is neither strategy, so the first valid apply runs abolish on a case that
     * does nothing.
     */
    public volatile int mStrategy;

    /**
     * 应用dns策略
     *
     * @param strategy
     */
    public void apply(int strategy) {
        // Unknown values are ignored and the current strategy stays.
        if (!isValidStrategy(strategy)) {
            String msg = "no such strategy, your strategy: " + strategy;
            return;
        }

        int oldStrategy = mStrategy;
        // Applying the current strategy again does nothing, so the adaptive factory is never
        // registered twice.
        if (oldStrategy == strategy) {
            return;
        }
        // The old factory is unregistered before mStrategy changes, and only then is the new
        // strategy set up.
        abolish(oldStrategy);
        mStrategy = strategy;
        adopt(mStrategy);
    }

    private boolean isValidStrategy(int strategy) {
        return strategy == STRATEGY_NORMAL || strategy == STRATEGY_ADAPTION;
    }

    /**
     * 厘清策略
     *
     * @param strategy
     */
    private void abolish(int strategy) {
        switch (strategy) {
            case STRATEGY_NORMAL:
                break;
            case STRATEGY_ADAPTION:
                HttpEventListener.unregisterObserverFactory(mHttpEventObserverFactory);
                mHttpEventObserverFactory = null;
                break;
        }
    }

    /**
     * 遵循策略
     *
     * @param strategy
     */
    private void adopt(int strategy) {
        switch (strategy) {
            case STRATEGY_NORMAL:
                break;
            case STRATEGY_ADAPTION:
                // A fresh factory for each adoption; abolish unregisters exactly this instance
                // through the field.
                mHttpEventObserverFactory = new HttpEventObserver.Factory() {
                    @Override
                    public HttpEventObserver create(Call call) {
                        return new HttpEventObserver() {

                            // Per-call state: the latest address from connectFailed or
                            // connectionAcquired, read later by callFailed. It stays null if
                            // neither ran or the address could not be read.
                            public String mIpAddress;

                            @Override
                            public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                                                      Protocol protocol, IOException e) {
                                // Each callback checks the user switch and the current strategy
                                // again, so observers of calls already running stop acting once
                                // either one changes.
                                if (!DnsConfigHelper.getInstance().isEnableDNS() ||
                                        DnsStrategyHelper.this.mStrategy != STRATEGY_ADAPTION) {
                                    return;
                                }

                                mIpAddress = getAddress(inetSocketAddress);
                            }

                            @Override
                            public void connectionAcquired(Call call, Connection connection) {
                                if (!DnsConfigHelper.getInstance().isEnableDNS() ||
                                        DnsStrategyHelper.this.mStrategy != STRATEGY_ADAPTION) {
                                    return;
                                }

                                mIpAddress = getAddress(connection);
                            }

                            @Override
                            public void callFailed(Call call, IOException ioe) {
                                if (!DnsConfigHelper.getInstance().isEnableDNS() ||
                                        DnsStrategyHelper.this.mStrategy != STRATEGY_ADAPTION) {
                                    return;
                                }

                                // Other IO errors leave the selection alone. The removal happens
                                // only when mIpAddress is the host's current choice, so a failure
                                // on another IP of the same host changes nothing.
                                if (ioe instanceof SocketTimeoutException || ioe instanceof ConnectException) {
                                    String host = getHost(call);
                                    if (AppPingHelper.getInstance().isSelectedHostIp(host, mIpAddress)) {
                                        AppPingHelper.getInstance().removeHostIp(host, mIpAddress);
                                        markNoNewStreams(mIpAddress);
                                    }
                                }

                            }

                            // Reads the pool's private connections field by reflection. It sets
                            // noNewStreams on each connection whose route address equals
                            // ipAddress, so OkHttp assigns no new streams to them. A null client
                            // or pool skips the step.
                            private void markNoNewStreams(String ipAddress) {
                                OkHttpClient client = DnsConfigHelper.getInstance().getOkHttpClient();
                                if (client == null) {
                                    return;
                                }
                                ConnectionPool pool = client.connectionPool();
                                if (pool == null) {
                                    return;
                                }
                                try {
                                    Field field = pool.getClass().getDeclaredField("connections");
                                    field.setAccessible(true);
                                    Deque<RealConnection> connections = (Deque<RealConnection>) field.get(pool);
                                    for (RealConnection connection : connections) {
                                        if (connection != null) {
                                            String address = getAddress(connection);
                                            if (address != null && address.equals(ipAddress)) {
                                                // 都是同一个ip，就不要再新建连接了
                                                field = connection.getClass().getDeclaredField("noNewStreams");
                                                field.setAccessible(true);
                                                field.set(connection, true);
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    // If any reflection step fails, evictAll runs instead and
                                    // drops idle connections to every IP, not only the failed one.
                                    pool.evictAll();
                                    e.printStackTrace();
                                }
                            }

                            private String getHost(Call call) {
                                // Returns null if any part is missing, and isSelectedHostIp then
                                // reports the host as not selected.
                                return call != null && call.request() != null && call.request().url() != null ? call.request().url().host() : null;
                            }

                            private String getAddress(Connection connection) {
                                // A connection without a route yields null.
                                return connection.route() != null ? getAddress(connection.route().socketAddress()) : null;
                            }

                            private String getAddress(InetSocketAddress address) {
                                // getHostAddress gives the textual IP, the same form that is
                                // stored in the record maps and compared against them.
                                return address != null && address.getAddress() != null ? address.getAddress().getHostAddress() : null;
                            }
                        };
                    }
                };
                HttpEventListener.registerObserverFactory(mHttpEventObserverFactory);
                break;
        }
    }
}
