/*
 * Static entry points that forward push operations to the ConnectionFacade singleton: starting and
 * stopping the connection, adding and removing listeners and route subscriptions, requesting
 * history sync, and sending topic messages. No state is held here, and each call looks up the
 * facade at the moment it runs.
 */
package else_.import_.do_.push;

import android.text.TextUtils;

import app.codec.unsigned.UInt64;
import app.msg.codes.CommandIds;
import app.msg.dispatch.MsgListener;
import app.import_.connection.ConnectionFacade;
import else_.import_.do_.else_.message.JsonCallback;
import else_.import_.do_.else_.message.Request;

import org.json.JSONObject;

public class PushTaskSender {

    public static void registerListener(String event, String subType, MsgListener listener) {
        ConnectionFacade.getInstance().subscribe(event, subType, listener);
    }

    public static void send(JSONObject message, JsonCallback callback) {
        // Builds a msgTopic request carrying the message as given; the callback receives the
        // outcome.
        Request.RequestBuilder builder = Request.newBuilder(CommandIds.msgTopic, message);

        // Configured for up to 3 retries, one second apart, each attempt with a 5-second timeout.
        builder.setRetry(true);
        builder.setMaxRetries(3);
        builder.setTimeoutSec(5);
        builder.setRetryIntervalSec(1);
        builder.setCallback(callback);

        Request request = builder.build();

        ConnectionFacade.getInstance().sendRequest(request);
    }

    public static void unregisterListener(MsgListener listener) {
        ConnectionFacade.getInstance().removeListener(listener);
    }

    public static void sendSyncHistory(String appId) {
        ConnectionFacade.getInstance().sendSyncHistory(appId);
    }

    public static void stopConnection() {
        ConnectionFacade.getInstance().getManager().stopConnection();
    }

    /**
     * A null or empty route returns false without touching the connection. Otherwise the result of
     * addSubscriber is returned.
     */
    public static boolean subscribe(String route) {

        if (TextUtils.isEmpty(route)) {
            return false;
        }

        return ConnectionFacade.getInstance().addSubscriber(route);
    }

    public static void startConnection(long userId) {
        // The long id is wrapped as UInt64 before it is handed to the connection manager.
        ConnectionFacade.getInstance().getManager().startConnection(UInt64.of(userId));
    }

    public static void unsubscribe(String route) {

        // A null or empty route is ignored.
        if (TextUtils.isEmpty(route)) {
            return;
        }

        ConnectionFacade.getInstance().removeSubscriber(route);
    }
}
