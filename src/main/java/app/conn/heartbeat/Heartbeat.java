/*
 * Sends heartbeat packets of a configured type at a fixed interval while the connection is up and
 * reports round-trip times. onConnectStart starts the schedule, with the first send after 2
 * seconds, and onShutdown cancels it. Each successful send stamps lastSendTime, and a reply of the
 * heartbeat type becomes a HeartbeatEvent carrying the time elapsed since that stamp.
 */
package app.conn.heartbeat;

import conn.client.core.ConnectionManager;
import conn.client.core.channel.ConnectionListener;
import conn.client.core.channel.ProtocolPacket;
import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import app.conn.session.BaseConnection;

import com.wellara.conn.core.uint.UInt16;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Heartbeat implements ConnectionListener {

    public final BaseConnection connection;
    public final long intervalSeconds;
    public final UInt16 heartbeatType;

    public volatile ScheduledFuture<?> task;
    public volatile long lastSendTime = AppUtils.elapsedMillis();


    public Heartbeat(BaseConnection connection, long intervalSeconds, UInt16 heartbeatType) {
        this.connection = connection;
        this.intervalSeconds = intervalSeconds;
        this.heartbeatType = heartbeatType;
    }


    public final synchronized void start() {
        // Both start and stop synchronize on this object, so an existing task makes a second start
        // do nothing.
        if (task != null) return;
        task = ConnectionManager.getExecutor().scheduleAtFixedRate(this::sendHeartbeat, 2, intervalSeconds, TimeUnit.SECONDS);
    }


    public final void sendHeartbeat() {
        LogFacade.debug("Heartbeat", "发送心跳, conn:" + connection);

        ProtocolPacket request = connection.buildConnectRequest(heartbeatType);
        connection.sendRequest(request, new BaseConnection.SendCallback2() {
            @Override
            public void onSuccess() {
                LogFacade.info("Heartbeat", "send heartbeat success");
                // Stamped when the send succeeds, not when the packet is built; a failed send
                // keeps the older stamp, so the next reply measures from that earlier send.
                lastSendTime = AppUtils.elapsedMillis();
            }

            @Override
            public void onFail(int reason, Throwable cause) {
                LogFacade.error("Heartbeat", "send heartbeat failed, code: " + reason, cause);
            }
        });
    }


    public final synchronized void stop() {
        LogFacade.info("Heartbeat", "stop heartbeat, conn:" + connection);
        if (task != null) {
            // Cancelling with interruption may stop a send in progress; clearing the field lets a
            // later start schedule a new task.
            task.cancel(true);
            task = null;
        }
    }


    @Override
    public void onChannelRead(ProtocolPacket packet) {
        if (packet.cmd.equals(heartbeatType)) {     //心跳消息
            LogFacade.info("Heartbeat", "接收到心跳回包: " + packet.rescode);

            // A send stamped at 10000 ms and a reply read at 10150 ms give an RTT of 150 ms.
            long newRtt = AppUtils.elapsedMillis() - lastSendTime;
            HeartbeatEvent event = new HeartbeatEvent(newRtt);
            connection.onMessageReceived(event);
        }
    }


    @Override
    public void onConnectStart() {
        start();
    }


    @Override
    public void onShutdown() {
        stop();
    }
}
