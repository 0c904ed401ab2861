/*
 * Groups static helpers named after the ConnectionListener callbacks, each taking the listener
 * first and then the same parameters as the matching callback, in the same order. The class is
 * final, has no fields and only static members, so it is used without subclassing and holds no
 * state.
 */
package conn.client.core.channel;

import app.net.endpoint.Endpoint;

public final class ConnectionListeners {
    public static void onConnectStart(ConnectionListener listener) {
    }

    public static void onConnectCanceled(ConnectionListener listener,
                                         Endpoint addr, long cost) {
    }

    public static void onConnectSuccess(ConnectionListener listener,
                                        Endpoint addr, long cost) {
    }

    public static void onConnectFailed(ConnectionListener listener,
                                       Throwable cause, long cost) {
    }

    public static void onUserEvent(ConnectionListener listener,
                                            Object userEvent) {
    }

    public static void onExceptionCaught(ConnectionListener listener,
                                         Throwable cause) {
    }

    public static void onChannelRead(ConnectionListener listener,
                                     ProtocolPacket packet) {
    }

    public static void onShutdown(ConnectionListener listener) {
    }

    public static void onChannelActive(ConnectionListener listener) {
    }

    public static void onChannelInActive(ConnectionListener listener) {
    }
}
