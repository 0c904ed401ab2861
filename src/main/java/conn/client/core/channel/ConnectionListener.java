/*
 * Callback interface for connection lifecycle and channel events; every method has an empty
 * default body, so an implementer overrides only the events it needs and ignores the rest.
 */
package conn.client.core.channel;

import app.net.endpoint.Endpoint;

public interface ConnectionListener {

    default void onConnectStart() {
    }

    default void onConnectCanceled(Endpoint addr, long cost) {
    }

    default void onConnectSuccess(Endpoint addr, long cost) {
    }

    default void onConnectFailed(Throwable cause, long cost) {
    }

    default void onUserEvent(Object userEvent) {
    }

    default void onExceptionCaught(Throwable cause) {
    }

    default void onChannelRead(ProtocolPacket packet) {
    }

    default void onShutdown() {
    }

    default void onChannelActive() {
    }

    default void onChannelInActive() {
    }
}
