/*
 * Netty completion listener for one address in a ParallelConnectStrategy round. connect builds one
 * task per address, and all tasks of a round share the same flag, failure counter, failure list
 * and pending list; that sharing is how onAttemptComplete picks a single winner and detects when
 * every attempt has failed. The task holds no logic of its own.
 */
package conn.client.core.channel.strategy;

import app.net.endpoint.Endpoint;
import app.conn.session.BaseConnection;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.Future;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ConnectTask implements ChannelFutureListener {

    public final AtomicBoolean connectedFlag;
    public final Endpoint address;
    public final List pendingConnections;
    public final ChannelFuture connection;
    public final BaseConnection callback;
    public final long startTime;
    public final AtomicInteger failureCount;
    public final List failures;
    /**
     * Number of attempts in the round; the failure report fires only when failureCount reaches it.
     */
    public final int totalCount;
    public final ParallelConnectStrategy strategy;

    public ConnectTask(ParallelConnectStrategy strategy, AtomicBoolean connectedFlag, Endpoint address,
                List pendingConnections, ChannelFuture connection, BaseConnection callback,
                long startTime, AtomicInteger failureCount, List failures, int totalCount
    ) {
        this.strategy = strategy;
        this.connectedFlag = connectedFlag;
        this.address = address;
        this.pendingConnections = pendingConnections;
        this.connection = connection;
        this.callback = callback;
        this.startTime = startTime;
        this.failureCount = failureCount;
        this.failures = failures;
        this.totalCount = totalCount;
    }

    /**
     * Forwards the captured round state plus the completed future; in connect the task is added to
     * connection, so result is that same future.
     */
    @Override
    public final void operationComplete(
            ChannelFuture result
    ) throws Exception {
        strategy.onAttemptComplete(
                connectedFlag,
                address,
                pendingConnections,
                connection,
                callback,
                startTime,
                failureCount,
                failures,
                totalCount,
                result
        );
    }

}
