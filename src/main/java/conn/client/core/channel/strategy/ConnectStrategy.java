/*
 * Contract for opening a connection through a Connector while reporting to a BaseConnection, with
 * cancel, active-channel lookup and an in-progress check.
 */
package conn.client.core.channel.strategy;

import app.conn.session.BaseConnection;

import transport.io.connect.Connector;
import transport.io.handle.Connection;

public interface ConnectStrategy {

    void connect(Connector connector, BaseConnection callback);

    void cancel();

    Connection getActiveChannel();

    boolean isConnecting();
}
