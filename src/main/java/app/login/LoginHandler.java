/*
 * Drives the login exchange for one connection. startLogin runs doLogin through a backoff
 * throttle, and doLogin sends the login JSON and arms a timeout that posts a TimeoutEvent to the
 * connection. onChannelRead routes login replies to handleLoginResponse, which cancels the
 * timeout, stores the group id on success or starts another throttled login on failure, and
 * reports a LoginResultEvent. A server reboot code seen on any other packet makes the next login
 * carry is_reload. Most lifecycle callbacks are delegated to ConnectionListeners, while onShutdown
 * cancels pending work.
 */
package app.login;

import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import conn.client.core.ConnectionManager;
import conn.client.core.channel.ConnectionListener;
import conn.client.core.channel.ConnectionListeners;
import conn.client.core.channel.ProtocolPacket;
import app.conn.session.BaseConnection;
import app.msg.codes.CommandIds;
import app.msg.codes.OpCodes;
import app.net.endpoint.Endpoint;
import conn.client.core.channel.timer.BackoffTimer;
import conn.client.core.channel.timer.DelayedRunner;
import conn.client.core.channel.timer.TimeoutEvent;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler implements ConnectionListener {
    public final BackoffTimer backoff;
    public final DelayedRunner timeoutScheduler;
    /**
     * Elapsed-clock stamp of the latest doLogin, used to measure how long the reply took.
     */
    public volatile long lastLoginTime;
    /**
     * Set when a non-login packet carries the server reboot code, and consumed by the next
     * doLogin. It is volatile because doLogin runs on ConnectionManager's executor while
     * onChannelRead sets it.
     */
    public volatile boolean reLoginRequested;
    /**
     * When true, the next login reply is dropped and the flag cleared. doLogin clears it before
     * each send.
     */
    public volatile boolean skipResponse;
    public final BaseConnection connection;

    public LoginHandler(BaseConnection connection) {
        this.backoff = new BackoffTimer(400, 1.5f, 2000);
        this.timeoutScheduler = new DelayedRunner(
                ConnectionManager.getExecutor(),
                ConnectionManager.getLoginTimeout(), TimeUnit.MILLISECONDS
        );
        this.lastLoginTime = AppUtils.elapsedMillis();
        this.reLoginRequested = false;
        this.skipResponse = false;
        this.connection = connection;
    }

    public final void handleLoginSuccess(ProtocolPacket msg) {
        AppUtils.parseJsonMessages(msg.text, json -> {
            String gid = json.optString("gid");
            LogFacade.debug("Login", "login result, gid: " + gid + ", retCode: "
                    + json.optInt("retcode"));
            connection.setGroupId(gid);
        });
    }

    public final void startLogin() {
        backoff.runThrottled(ConnectionManager.getExecutor(), this::doLogin);
    }

    public void doLogin() {
        skipResponse = false;
        lastLoginTime = AppUtils.elapsedMillis();
        JSONObject rawJson = ConnectionManager.getRawJson();
        if (reLoginRequested) {
            putReloadFlag(rawJson);
            reLoginRequested = false;
        }
        connection.sendMessage(CommandIds.msgLogin, rawJson, new BaseConnection.SendCallback2() {
            @Override
            public void onFail(int code, Throwable cause) {
                LogFacade.error("Login", "login send failed", cause);
            }

            @Override
            public void onSuccess() {
                LogFacade.debug("Login", "login send success");
            }
        });
        // Armed after the send so a missing reply surfaces as a TimeoutEvent carrying the
        // scheduler's delay. handleLoginResponse cancels it when a reply arrives.
        timeoutScheduler.schedule(() -> {
            TimeoutEvent event = new TimeoutEvent(1, timeoutScheduler.getDelayMillis());
            connection.onMessageReceived(event);
        });
    }

    public final void putReloadFlag(JSONObject json) {
        try {
            json.put("is_reload", true);
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e); //unreachable
        }
    }

    @Override
    public void onUserEvent(Object evt) {
        ConnectionListener.super.onUserEvent(evt);
    }

    @Override
    public void onChannelRead(ProtocolPacket msg) {
        // Login replies are matched by command id. Any other packet whose rescode is the server
        // reboot code marks the next login as a reload.
        if (CommandIds.msgLogin.equals(msg.cmd)) {
            handleLoginResponse(msg);
        } else if (msg.rescode.equals(OpCodes.serverRebootCode)) {
            reLoginRequested = true;
        }
    }

    @Override
    public void onShutdown() {
        // Cancels a throttled login that has not run yet, along with the armed timeout.
        backoff.cancelPending();
        timeoutScheduler.cancel();
    }

    public final void handleLoginResponse(ProtocolPacket msg) {
        LogFacade.debug("Login", "login response: " + msg);
        if (skipResponse) {
            skipResponse = false;
            return;
        }

        // A reply of either kind resets the backoff and cancels the timeout before the outcome is
        // handled, so the retry below starts from a reset backoff.
        backoff.reset();
        timeoutScheduler.cancel();

        if (AppUtils.isReady(msg)) {
            handleLoginSuccess(msg);
        } else {
            LogFacade.warn("Login", "login failed, reLogin");
            startLogin();
        }

        // Measured from the latest doLogin. A login sent at elapsed 1000 ms and answered at 1350
        // ms reports 350 ms.
        long loginTime = AppUtils.elapsedMillis() - lastLoginTime;
        // up is decided by the zero rescode alone, separately from the isReady check above.
        boolean up = OpCodes.zeroCode.equals(msg.rescode);
        connection.onMessageReceived(new LoginResultEvent(up, msg.rescode, loginTime));
    }

    @Override
    public void onChannelActive() {
        ConnectionListeners.onChannelActive(this);
    }

    @Override
    public void onChannelInActive() {
    }

    @Override
    public void onConnectCanceled(Endpoint endpoint, long cost) {
        ConnectionListeners.onConnectCanceled(this, endpoint, cost);
    }

    @Override
    public void onConnectFailed(Throwable e, long cost) {
        ConnectionListeners.onConnectFailed(this, e, cost);
    }

    @Override
    public void onConnectStart() {
        ConnectionListeners.onConnectStart(this);
    }

    @Override
    public void onConnectSuccess(Endpoint endpoint, long cost) {
        ConnectionListeners.onConnectSuccess(this, endpoint, cost);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ConnectionListeners.onExceptionCaught(this, cause);
    }


}
