/*
 * Contract for opening a channel through a Netty Bootstrap, reporting to a BaseConnection, and
 * cancelling or querying the attempt.
 */
package conn.client.core.channel.strategy;

import app.conn.session.BaseConnection;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;

public interface ConnectStrategy {

    void connect(Bootstrap connector, BaseConnection callback);

    void cancel();

    Channel getActiveChannel();

    boolean isConnecting();
}
