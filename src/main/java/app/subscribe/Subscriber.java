/*
 * Drives subscribe and unsubscribe requests for one subscribeId over the connection returned by
 * ConnectionFacade. subscribe registers a backup task and a listener that sends the request each
 * time the channel becomes active. doSubscribe sends the packet and, once the send succeeds,
 * raises an awaiting flag and schedules ackTimeout. The listener's onChannelRead clears that flag,
 * cancels the timeout and reports a SequencedPayload. unSubscribe first removes the subscribe
 * listener and backup task, then follows the same pattern with its own listener. Both flows share
 * the single ackTimeout runner and the two volatile awaiting flags.
 */
package app.subscribe;

import com.wellara.conn.core.uint.UInt16;

import conn.client.core.ConnectionManager;
import conn.client.core.channel.ConnectionListener;
import conn.client.core.channel.ProtocolPacket;
import app.msg.codes.CommandIds;
import conn.client.core.channel.timer.DelayedRunner;
import conn.client.core.channel.timer.TimeoutEvent;
import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import app.conn.session.BaseConnection;
import backup.http.HttpBackupTask;
import app.conn.payload.HandshakePayload;
import app.conn.payload.HeartbeatPayload;
import app.conn.payload.SequencedPayload;
import app.import_.connection.ConnectionFacade;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Subscriber implements ConnectionListener {

    public static final UInt16 ACTION_SUBSCRIBE = UInt16.fromInt(0x100);
    public static final UInt16 ACTION_UNSUBSCRIBE = UInt16.fromInt(0x200);
    public static final UInt16 ACTION_RESUBSCRIBE = UInt16.fromInt(0x300);

    /**
     * True from a successful subscribe send until the ack arrives or ackTimeout fires. Only while
     * it is set does a msgAlias packet count as the subscribe ack.
     */
    public volatile boolean subscribeAwaiting;

    public volatile boolean unSubscribeAwaiting;

    public volatile HttpBackupTask backupTask;

    public volatile ConnectionListener listener;

    public final String logTag;

    /**
     * One runner serves both subscribe and unsubscribe acks. Its delay is
     * ConnectionManager.getSubscribeTimeout() in milliseconds.
     */
    public final DelayedRunner ackTimeout;

    public volatile String subscribeId;

    public Subscriber(String subscribeId) {
        // identityHashCode tells Subscriber instances apart in the logs.
        logTag = "Subscriber-" + System.identityHashCode(this);
        this.ackTimeout = new DelayedRunner(ConnectionManager.getExecutor(), ConnectionManager.getSubscribeTimeout(), TimeUnit.MILLISECONDS);
        this.subscribeId = subscribeId;
    }

    /**
     * Both callers pass subscribeId as the live id, so the topic in the body comes from its last
     * two characters.
     */
    public ProtocolPacket newPacket(BaseConnection conn, UInt16 action, String liveId) {
        ProtocolPacket newPacket = conn.buildConnectRequest(CommandIds.msgAlias);
        newPacket.bodyBytes = SubscribeParams.encode(action, SubscribeParams.fromLiveId(liveId));
        return newPacket;
    }

    public void subscribe() {
        final BaseConnection conn = currentConnection();
        // With no current connection, nothing is registered or sent.
        if (conn == null) {
            return;
        }

        backupTask = new HttpBackupTask(conn, this);
        conn.addListener(backupTask);

        listener = new ConnectionListener() {

            // Once set by a channel drop, this flag is never cleared. For example, a channel that
            // goes active, inactive and then active again sends SUBSCRIBE and then RESUBSCRIBE.
            public boolean inactive;

            // Records the action last sent, so the ack's SequencedPayload reports SUBSCRIBE or
            // RESUBSCRIBE correctly.
            public UInt16 lastAction = ACTION_SUBSCRIBE;
            // Holds the time of the last HandshakePayload seen in onUserEvent. The ack's reported
            // latency is measured from this point.
            public long startTime;

            @Override
            public void onChannelActive() {
                UInt16 action;
                if (inactive) {
                    action = ACTION_RESUBSCRIBE;
                } else {
                    action = ACTION_SUBSCRIBE;
                }
                lastAction = action;
                doSubscribe(conn, action);
            }

            @Override
            public void onChannelInActive() {
                inactive = true;
            }

            @Override
            public void onChannelRead(ProtocolPacket packet) {
                // Unsubscribe acks use the same command id, so the awaiting flag alone decides
                // which listener handles a packet.
                if (CommandIds.msgAlias.equals(packet.cmd) && Subscriber.this.isSubscribeAwaiting()) {

                    //proc ack
                    Subscriber.this.setSubscribeAwaiting(false);
                    // Cancelling here stops the timeout task from later reporting a TimeoutEvent
                    // for an ack that already arrived.
                    ackTimeout.cancel();

                    boolean ready = AppUtils.isReady(packet);

                    conn.onMessageReceived(new SequencedPayload(lastAction, ready, packet.rescode,
                            AppUtils.elapsedMillis() - startTime, Subscriber.this.readSubscribeId()));

                    if (ready) {
                        LogFacade.debug(logTag, "subscribe success, prepared for business. Oh Ye!, subscribeID = " + Subscriber.this.readSubscribeId());
                    } else {
                        LogFacade.warn(logTag, String.format(Locale.US, "subscribe fail, back msg = %s", packet));
                    }

                }
            }

            @Override
            public void onShutdown() {
                ackTimeout.cancel();
            }

            @Override
            public void onUserEvent(Object user) {
                if (user instanceof HandshakePayload) {
                    startTime = AppUtils.elapsedMillis();
                }
            }
        };

        conn.addListener(listener);

        // If the channel is already up, the request is sent now. Otherwise onChannelActive sends
        // it when the channel comes up, and delaySubscribe is started on the backupTask.
        if (conn.hasChannel()) {
            // In this path inactive is still false, so the action is always a plain SUBSCRIBE.
            doSubscribe(conn, ACTION_SUBSCRIBE);
        } else {
            backupTask.delaySubscribe();
        }
    }

    public static BaseConnection currentConnection() {
        return ConnectionFacade.getInstance().getManager().getConnection();
    }

    /**
     * Sends the request and reports a HandshakePayload to the connection. The ack listener's
     * startTime is taken from that payload.
     */
    public final void doSubscribe(BaseConnection conn, UInt16 action) {

        LogFacade.debug(logTag, String.format(Locale.US, "channel active, start subscribe, subscribeID = %s, action = %s",
                subscribeId, action));

        conn.sendRequest(newPacket(conn, action, subscribeId), new BaseConnection.SendCallback2() {

            @Override
            public void onSuccess() {

                // The flag is raised only after the send succeeds, so an ack arriving earlier
                // would be ignored by onChannelRead.
                Subscriber.this.setSubscribeAwaiting(true);

                LogFacade.debug(logTag, String.format(Locale.US, "subscribe send success, subscribeID = %s, action = %s",
                        readSubscribeId(), action));

                ackTimeout.schedule(() -> {

                    Subscriber.this.setSubscribeAwaiting(false);

                    LogFacade.warn(logTag, String.format(Locale.US, "subscribe timeout, subscribeID = %s, action = %s",
                            readSubscribeId(), action));

                    // The timeout is reported to the connection with the configured delay in
                    // milliseconds.
                    conn.onMessageReceived(new TimeoutEvent(2, ackTimeout.getDelayMillis()));

                });
            }

            @Override
            public void onFail(int cause, Throwable t) {
                LogFacade.error(logTag, String.format(Locale.US, "subscribe send fail, subscribeID = %s, action = %s",
                        readSubscribeId(), action), t);

            }
        });

        conn.onMessageReceived(new HandshakePayload(subscribeId));
    }

    public void unSubscribe() {
        final BaseConnection conn = currentConnection();
        if (conn == null) {
            return;
        }

        // The subscribe listener and the backupTask are dropped first, so a later channel activation
        // cannot resubscribe after the unsubscribe.
        if (listener != null) {
            conn.removeListener(listener);
            listener = null;
        }

        if (backupTask != null) {
            conn.removeListener(backupTask);
            backupTask.cancelSubscribe();
            backupTask = null;
        }

        // This listener sends UNSUBSCRIBE on every channel activation until a ready ack arrives.
        // Only then does it remove itself.
        conn.addListener(new ConnectionListener() {

            // Set from HeartbeatPayload events, which doUnSubscribe posts after sending.
            public long startTime;

            @Override
            public void onChannelActive() {
                doUnSubscribe(conn);
            }

            @Override
            public void onChannelRead(ProtocolPacket packet) {
                // Handles a msgAlias packet only while an unsubscribe is awaiting its ack.
                if (CommandIds.msgAlias.equals(packet.cmd) && Subscriber.this.isUnSubscribeAwaiting()) {
                    //proc ack
                    Subscriber.this.setUnSubscribeAwaiting(false);
                    ackTimeout.cancel();

                    boolean ready = AppUtils.isReady(packet);

                    conn.onMessageReceived(new SequencedPayload(ACTION_UNSUBSCRIBE, ready, packet.rescode,
                            AppUtils.elapsedMillis() - startTime, Subscriber.this.readSubscribeId()));

                    if (ready) {
                        LogFacade.debug(logTag, "unSubscribe success, subscribeID = " + Subscriber.this.readSubscribeId());
                        // On a failed ack the listener stays registered, so the next channel
                        // activation sends the request again.
                        conn.removeListener(this);
                    } else {
                        LogFacade.warn(logTag, String.format(Locale.US, "unSubscribe fail, back msg = %s", packet));
                    }

                }
            }


            @Override
            public void onShutdown() {
                ackTimeout.cancel();
            }

            @Override
            public void onUserEvent(Object user) {
                if (user instanceof HeartbeatPayload) {
                    startTime = AppUtils.elapsedMillis();
                }
            }
        });

        // Without a channel nothing is sent now; the listener above sends the request once the
        // channel becomes active.
        if (conn.hasChannel()) {
            doUnSubscribe(conn);
        }
    }

    /**
     * Mirrors doSubscribe with a fixed UNSUBSCRIBE action. It reports a HeartbeatPayload instead
     * of a HandshakePayload.
     */
    public final void doUnSubscribe(final BaseConnection conn) {

        LogFacade.debug(logTag, String.format(Locale.US, "channel active, start unSubscribe, subscribeID = %s", subscribeId));

        conn.sendRequest(newPacket(conn, ACTION_UNSUBSCRIBE, subscribeId), new BaseConnection.SendCallback2() {

            @Override
            public void onSuccess() {

                Subscriber.this.setUnSubscribeAwaiting(true);

                LogFacade.debug(logTag, String.format(Locale.US, "unSubscribe send success, subscribeID = %s",
                        readSubscribeId()));

                ackTimeout.schedule(() -> {

                    Subscriber.this.setUnSubscribeAwaiting(false);

                    LogFacade.warn(logTag, String.format(Locale.US, "unSubscribe timeout, subscribeID = %s",
                            readSubscribeId()));

                    conn.onMessageReceived(new TimeoutEvent(2, ackTimeout.getDelayMillis()));

                });
            }

            @Override
            public void onFail(int cause, Throwable t) {

                LogFacade.error(logTag, String.format(Locale.US, "unSubscribe send fail, subscribeID = %s",
                        Subscriber.this.readSubscribeId()), t);
            }
        });

        conn.onMessageReceived(new HeartbeatPayload(subscribeId));
    }

    /**
     * Public read of the id. The private readSubscribeId below returns the same field for the
     * callbacks.
     */
    public String getSubscribeId() {
        return subscribeId;
    }

    private String readSubscribeId() {
        return subscribeId;
    }

    private void setUnSubscribeAwaiting(boolean unSubscribeAwaiting) {
        this.unSubscribeAwaiting = unSubscribeAwaiting;
    }

    private void setSubscribeAwaiting(boolean subscribeAwaiting) {
        this.subscribeAwaiting = subscribeAwaiting;
    }

    private boolean isSubscribeAwaiting() {
        return subscribeAwaiting;
    }

    private boolean isUnSubscribeAwaiting() {
        return unSubscribeAwaiting;
    }

}
