/*
 * Keeps a BaseConnection connected: a lost channel, a timeout event or a once-per-second check
 * started in onConnectStart all lead to a reconnect on the client. The other listener callbacks
 * are handed to ConnectionListeners with this handler as source. The periodic task lives in
 * routineCheckTask, and this object's monitor guards it, so scheduling in onConnectStart and
 * cancelling in onShutdown cannot interleave.
 */
package app.net.conn.core.handler;

import conn.client.core.ConnectionManager;
import conn.client.core.channel.ConnectionListener;
import conn.client.core.channel.ConnectionListeners;
import conn.client.core.channel.ProtocolPacket;
import app.net.endpoint.Endpoint;
import conn.client.core.channel.timer.TimeoutEvent;
import app.codec.util.AppUtils;
import app.conn.session.BaseConnection;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ConnectionHandler implements ConnectionListener
{
    public final BaseConnection client;

    public ConnectionHandler(BaseConnection client)
    {
        this.client = client;
    }

    // 重连
    @Override
    public void onChannelInActive()
    {
        reconnectIfNeeded("channelInActive");
    }

    public final void reconnectIfNeeded(String reason)
    {
        // Both guards make repeated calls harmless: the routine check fires every second, so
        // without them each tick would ask for a new reconnect while a channel is still there or
        // after shutdown.
        if (client.hasChannel() || client.isShutdown())
            return;
        // The client's string form is appended to the reason, so the logged cause also names which
        // connection reconnected, e.g. "routine check, " followed by the client.
        client.reconnect(reason + ", " + client);
    }

    //每秒定时检查连接
    public ScheduledFuture<?> routineCheckTask;

    @Override
    public void onConnectStart()
    {
        // The previous task goes to cancelFuture before a new one is stored, so a repeated connect
        // start does not leave an earlier check running unreferenced.
        synchronized (this) {
            AppUtils.cancelFuture(routineCheckTask);
            Runnable task = () -> reconnectIfNeeded("routine check");
            // First run one second after scheduling, then every second, on the shared executor
            // taken from ConnectionManager.
            routineCheckTask = ConnectionManager.getExecutor().scheduleAtFixedRate(task, 1, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onShutdown()
    {
        synchronized (this) {
            AppUtils.cancelFuture(routineCheckTask);
        }
    }

    // 超时会走到这里，超时之后就重连
    @Override
    public void onUserEvent(Object evt)
    {
        // Only TimeoutEvent acts here, and unlike the other paths it calls reconnect without
        // checking hasChannel or isShutdown; the event code becomes part of the reason, e.g. code
        // 3 gives "timeout-3".
        if (evt instanceof TimeoutEvent) {
            int codes = ((TimeoutEvent) evt).code;
            client.reconnect("timeout-" + codes);
        }
    }

    @Override
    public void onChannelActive()
    {
        ConnectionListeners.onChannelActive(this);
    }

    @Override
    public void onConnectCanceled(final Endpoint ipAddressPort, final long usedTimeMillis)
    {
        ConnectionListeners.onConnectCanceled(this, ipAddressPort, usedTimeMillis);
    }

    @Override
    public void onConnectFailed(final Throwable throwable, final long usedTimeMillis)
    {
        ConnectionListeners.onConnectFailed(this, throwable, usedTimeMillis);
    }

    @Override
    public void onConnectSuccess(final Endpoint ipAddressPort, final long usedTimeMillis)
    {
        ConnectionListeners.onConnectSuccess(this, ipAddressPort, usedTimeMillis);
    }

    @Override
    public void onExceptionCaught(final Throwable throwable)
    {
        ConnectionListeners.onExceptionCaught(this, throwable);
    }

    @Override
    public void onChannelRead(final ProtocolPacket msg)
    {
        ConnectionListeners.onChannelRead(this, msg);
    }
}
