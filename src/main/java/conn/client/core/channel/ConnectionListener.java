/*
 * Callbacks for a connection's lifecycle: the start of an attempt and its cancel, success or
 * failure, each with its elapsed cost, plus user events, errors, packet reads, activity changes
 * and shutdown.
 */
package conn.client.core.channel;

import app.net.endpoint.Endpoint;

public interface ConnectionListener {

    void onConnectStart();

    void onConnectCanceled(Endpoint addr, long cost);

    void onConnectSuccess(Endpoint addr, long cost);

    void onConnectFailed(Throwable cause, long cost);

    void onUserEvent(Object userEvent);

    void onExceptionCaught(Throwable cause);

    void onChannelRead(ProtocolPacket packet);

    void onShutdown();

    void onChannelActive();

    void onChannelInActive();
}
