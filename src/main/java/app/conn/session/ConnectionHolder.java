/*
 * Holds at most one BaseConnection, guarded by the object's lock. startConnection creates it
 * through ConnectionManager only when none exists and then re-subscribes every registered
 * Subscriber; it calls connect every time, and connect ignores calls while a channel is active or
 * connecting. stopConnection shuts the connection down, clears the subscribers and drops the
 * reference, so the next start builds a new connection.
 */
package app.conn.session;

import conn.client.core.ConnectionManager;
import app.codec.unsigned.UInt64;
import app.subscribe.Subscriber;
import app.import_.connection.ConnectionFacade;

import java.util.Map;

public class ConnectionHolder {
    public volatile BaseConnection connection;

    public synchronized BaseConnection getConnection() {
        return connection;
    }

    public synchronized void startConnection(UInt64 longUid) {
        if (connection == null) {
            connection = ConnectionManager.createConnection(longUid);
            Map<String, Subscriber> map = ConnectionFacade.getInstance().getSubscribers();
            if (map != null && map.size() > 0) {
                for (Subscriber value : map.values()) {
                    value.subscribe();
                }
            }
        }
        connection.connect("process start");
    }

    public synchronized void stopConnection() {
        if (connection != null) {
            connection.shutdown();
        }

        ConnectionFacade.getInstance().getSubscribers().clear();
        connection = null;
    }
}
