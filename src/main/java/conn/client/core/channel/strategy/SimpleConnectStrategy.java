/*
 * Opens a single connection to the default endpoint and reports the outcome to the BaseConnection
 * as connected, cancelled or failed. cancelGeneration counts cancel calls, so a cancel that runs
 * during connect, before currentConnection is set, still reaches the new attempt.
 */
package conn.client.core.channel.strategy;

import com.wellara.conn.core.InkeConnException;

import java.util.Optional;

import app.net.endpoint.Endpoint;
import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import app.conn.session.BaseConnection;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

public class SimpleConnectStrategy implements ConnectStrategy {
    public ChannelFuture currentConnection;
    private int cancelGeneration;

    @Override
    public void connect(Bootstrap connector, BaseConnection callback) {
        final long startTime = AppUtils.elapsedMillis();
        callback.notifyConnectStart();

        // Network and address failures report a cost of 0 rather than the elapsed time.
        if (!AppUtils.isNetworkConnected()) {
            LogFacade.debug(SimpleConnectStrategy.class.getSimpleName(), "网络未连接");
            callback.notifyConnectFailed(new InkeConnException.NoNetWorkException(), 0L);
            return;
        }

        Endpoint address = callback.getDefaultConnectInfo();
        if (!Endpoint.isValid(address)) {
            callback.notifyConnectFailed(new InkeConnException.InvalidConnAddressException("host invalid"), 0L);
            return;
        }

        final int generation;
        synchronized (this) {
            generation = cancelGeneration;
        }

        ChannelFuture connection = connector.connect(address.host, address.port)
                .addListener((ChannelFutureListener) result -> {
                    // Cost is measured from the start of connect, including the network and
                    // address checks.
                    long cost = AppUtils.elapsedMillis() - startTime;

                    if (result.isSuccess()) {
                        callback.onConnected(address, cost);
                    } else if (result.isCancelled()) {
                        callback.notifyConnectCanceled(address, cost);
                    } else {
                        callback.notifyConnectFailed(result.cause(), cost);
                    }
                });

        // Set only after the completion callback is registered. A cancel that runs before this
        // point is applied to this attempt here as well.
        synchronized (this) {
            currentConnection = connection;
            // Example: connect reads generation 0, and another thread's cancel raises it to 1 and
            // finds no current attempt or only an older one. Here 0 differs from 1, so cancel runs
            // again, bumping the count to 2 and cancelling this new future. The nested call
            // reenters the lock already held.
            if (generation != cancelGeneration) {
                cancel();
            }
        }
    }

    @Override
    public synchronized void cancel() {
        cancelGeneration++;
        if (currentConnection == null) {
            return;
        }

        if (!currentConnection.isDone()) {
            currentConnection.cancel(true);
        }

        AppUtils.closeChannel(currentConnection, "SimpleConnectStrategy");
    }

    @Override
    public Channel getActiveChannel() {
        // Returns the channel only while it is active; no attempt, or an inactive channel, gives
        // null.
        return Optional.ofNullable(currentConnection)
                .map(ChannelFuture::channel)
                .filter(Channel::isActive)
                .orElseGet(() -> null);
    }

    @Override
    public synchronized boolean isConnecting() {
        return currentConnection != null && !currentConnection.isDone();
    }
}
