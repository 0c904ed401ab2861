/*
 * Races connections to several endpoints at once and keeps the first that succeeds. connect
 * gathers up to MAX_CONNECTIONS distinct endpoints, starts one Netty connect per endpoint and
 * attaches a ConnectTask, whose completion calls back into onAttemptComplete with state shared
 * across the round. The first success cancels and closes the rest and reports onConnected, while
 * failure is reported once, only when every attempt has failed. connect, cancel, isConnecting and
 * the shared-state sections of onAttemptComplete lock on this instance.
 */
package conn.client.core.channel.strategy;

import com.wellara.conn.core.InkeConnException;

import app.net.endpoint.Endpoint;
import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import app.conn.session.BaseConnection;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.util.concurrent.Future;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelConnectStrategy implements ConnectStrategy {
    public static volatile int MAX_CONNECTIONS = 4;
    /**
     * Futures of the most recent round, replaced as a whole by connect; it starts empty, so the
     * queries below see no attempts before the first connect.
     */
    public volatile List<ChannelFuture> connections = Collections.emptyList();

    public void onAttemptComplete(AtomicBoolean connectedFlag,
                                  Endpoint address,
                                  List pendingConnections,
                                  ChannelFuture connection,
                                  BaseConnection callback,
                                  long startTime,
                                  AtomicInteger failureCount,
                                  List failures,
                                  int totalCount,
                                  Future<?> result) throws Exception {
        if (result.isSuccess()) {
            // compareAndSet lets exactly one attempt per round win even if several succeed at
            // once; every later success lands in the else branch and closes its own channel.
            boolean success = connectedFlag.compareAndSet(false, true);

            if (success) {
                // only one success
                LogFacade.debug(ParallelConnectStrategy.class.getSimpleName(), "first connection is Success -> " + address.host + ":" + address.port);
                synchronized (ParallelConnectStrategy.this) {
                    cancelOthers(pendingConnections, connection);
                }
                callback.onConnected(address, AppUtils.elapsedMillis() - startTime);
            } else {
                LogFacade.debug(ParallelConnectStrategy.class.getSimpleName(), "some one has connect success earlier -> " + address.host + ":" + address.port);
                AppUtils.closeChannel(connection, "ParallelConnectStrategy");
            }
        } else {
            LogFacade.debug(ParallelConnectStrategy.class.getSimpleName(), "connection fail -> " + address.host + ":" + address.port + " Cause " + describeFailure(result));
            synchronized (ParallelConnectStrategy.this) {
                // Cancelled losers also arrive here, so the count reaches totalCount only when no
                // attempt succeeded. With three endpoints where one wins and two are cancelled,
                // the count stops at 2 and no failure is reported; with three failures it reaches
                // 3 and the joined messages are reported once.
                int value = failureCount.incrementAndGet();
                failures.add(describeFailure(result));
                if (value == totalCount)
                    callback.notifyConnectFailed(new InkeConnException(failures.toString()), AppUtils.elapsedMillis() - startTime);
            }
        }
    }

    @Override
    public synchronized void connect(Bootstrap connector, BaseConnection callback) {
        long startTime = AppUtils.elapsedMillis();
        callback.notifyConnectStart();

        // Reported with zero cost and before any address is fetched.
        if (!AppUtils.isNetworkConnected()) {
            LogFacade.debug("ParallelConnectStrategy", "网络未连接");
            callback.notifyConnectFailed(new InkeConnException.NoNetWorkException(), 0L);
            return;
        }

        Set<Endpoint> addrSet = selectAddresses(callback);

        if (addrSet.isEmpty()) {
            callback.notifyConnectFailed(new InkeConnException.InvalidConnAddressException("address is empty"), AppUtils.elapsedMillis() - startTime);
            return;
        }

        final AtomicBoolean connectedFlag = new AtomicBoolean(false);
        final AtomicInteger failureCount = new AtomicInteger(0);
        final int totalCount = addrSet.size();
        final List failures = new ArrayList();
        List<ChannelFuture> pendingConnections = new ArrayList<>();

        for (Endpoint address : addrSet) {
            LogFacade.debug(ParallelConnectStrategy.class.getSimpleName(), "start connect -> " + address.host + ":" + address.port);

            ChannelFuture connection = connector.connect(address.host, address.port);
            pendingConnections.add(connection);
            connection.addListener(new ConnectTask(this, connectedFlag, address, pendingConnections, connection, callback, startTime, failureCount, failures, totalCount));
        }

        this.connections = pendingConnections;
    }

    /**
     * Asks the connection up to MAX_CONNECTIONS times and drops invalid endpoints; the HashSet
     * merges repeats that Endpoint equality treats as equal. With MAX_CONNECTIONS 4 and a source
     * that always returns one endpoint, the set holds one entry and one attempt is made.
     */
    public final Set<Endpoint> selectAddresses(BaseConnection callback) {
        Set<Endpoint> addrSet = new HashSet<>();

        for (int i = 0; i < MAX_CONNECTIONS; i++) {
            Endpoint address = callback.getDefaultConnectInfo();
            if (Endpoint.isValid(address)) {
                addrSet.add(address);
            }
        }

        return addrSet;
    }

    @Override
    public synchronized void cancel() {
        cancelOthers(this.connections, null);
    }

    @Override
    public Channel getActiveChannel() {
        for (ChannelFuture connection : this.connections) {
            if (connection.channel() != null && connection.channel().isActive()) {
                return connection.channel();
            }
        }

        return null;
    }

    @Override
    public synchronized boolean isConnecting() {
        for (ChannelFuture connection : this.connections) {
            if (!connection.isDone()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Passing null as excludeConnection, as cancel does, matches no future, so every one is
     * cancelled if still pending and then closed.
     */
    public final void cancelOthers(List<ChannelFuture> pendingConnections, ChannelFuture excludeConnection) {
        for (ChannelFuture connection : pendingConnections) {
            if (connection == excludeConnection) {
                continue;
            }

            if (!connection.isDone()) {
                connection.cancel(true);
            }
            AppUtils.closeChannel(connection, "ParallelConnectStrategy");
        }
    }

    /**
     * Checks run in the order success, cancellation, cause; a cause with no message yields null,
     * which the failure list prints as null.
     */
    public final String describeFailure(Future<?> result) {
        if (result.isSuccess()) {
            // success, impossible
            return "success, impossible";
        }

        if (result.isCancelled()) {
            return "cancelled";
        }

        Throwable cause = result.cause();
        if (cause != null) {
            return cause.getMessage();
        }

        return "unknown fail";
    }
}
