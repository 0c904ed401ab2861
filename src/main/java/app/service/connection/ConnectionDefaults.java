/*
 * Passes a JSON object to the connection's sendCallbackImpl, wrapping the caller's JsonCallback in
 * a ConnectionInterface$1 bound to that same connection.
 */
package app.service.connection;

import com.obronix.common.core.third.ConnectionInterface;
import com.obronix.common.core.third.ConnectionInterface$1;

import else_.import_.do_.else_.message.JsonCallback;

import org.json.JSONObject;

public final class ConnectionDefaults {
    public static void send(ConnectionInterface connectionInterface, JSONObject json, JsonCallback jsonCallback) {
        connectionInterface.sendCallbackImpl(json, new ConnectionInterface$1(connectionInterface, jsonCallback));
    }
}
