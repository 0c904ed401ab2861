/*
 * Turns connection lifecycle callbacks and pipeline user events into quality-tracking records,
 * each sent through Trackers under the "quality" group. Most records get host and port from the
 * live connection, plus a device connectivity flag; many also get the evaluator's net quality and
 * congestion scores. Handshake, login, connect-success, heartbeat and timeout costs are first fed
 * to IkNetQualityEvaluator as RTT samples, so the scores read right after include them. The
 * instance field lastCause links onExceptionCaught to the break record. The static lastCauseId
 * makes a connect-failure cause that repeats back to back get reported only once.
 */
package com.wellara.conn.adapter.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Optional;

import com.wellara.conn.adapter.track.entity.TrackLinkCaBackup;
import com.wellara.conn.adapter.track.entity.TrackLinkCaConnBreak;
import com.wellara.conn.adapter.track.entity.TrackLinkCaConnRtt;
import com.wellara.conn.adapter.track.entity.TrackLinkCaConnect;
import com.wellara.conn.adapter.track.entity.TrackLinkCaHandshake;
import com.wellara.conn.adapter.track.entity.TrackLinkCaLogin;
import com.wellara.conn.adapter.track.entity.TrackLinkCaParseFail;
import com.wellara.conn.adapter.track.entity.TrackLinkCaSubscribe;
import com.wellara.conn.adapter.track.entity.TrackLinkCaUnsubscribe;
import com.wellara.conn.adapter.track.entity.TrackPushLinkAck;
import com.wellara.conn.adapter.track.entity.TrackPushLinkArrive;
import com.wellara.conn.adapter.track.entity.TrackPushLinkSyn;
import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.uint.UInt16;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;
import com.quavatro.cyvozo.tracker.Trackers;

import conn.client.core.channel.ConnectionListener;
import conn.client.core.channel.ConnectionListeners;
import conn.client.core.channel.ProtocolPacket;
import app.net.endpoint.Endpoint;
import app.codec.MsgBodyDecoder.MsgBodyDecodeFailed;
import app.codec.MsgDecryptor.DecryptFailed;
import app.conn.handshake.HandshakeResult;
import app.conn.heartbeat.HeartbeatEvent;
import app.login.LoginResultEvent;
import conn.client.core.channel.timer.TimeoutEvent;
import else_.import_.do_.observer.PushAckManager;
import else_.import_.do_.push.model.PushParams;
import app.conn.session.BaseConnection;
import app.subscribe.Subscriber;
import app.conn.payload.FrameHeader;
import app.conn.payload.SequencedPayload;
import app.import_.connection.ConnectionFacade;

import java.util.List;

public class TrackCa implements ConnectionListener {
    /**
     * Stat values: FAILURE is "1" and SUCCESS is "0". This is the reverse of getConnStat, where
     * "1" means connected.
     */
    public static final String FAILURE = "1";
    /**
     * Hash code of the last connect-failure cause that was reported. Being static, it is shared by
     * every instance.
     */
    public static volatile int lastCauseId;
    /**
     * Location source for sampled RTT records, read only by the heartbeat branch of onUserEvent.
     * That branch leaves the location fields unset while this is null.
     */
    public static PushParams mLocationInfo;
    public static final String SUCCESS = "0";
    /**
     * Most recent exception seen by onExceptionCaught. onChannelInActive reports it as the break
     * cause, or "unknown" while it is still null.
     */
    public volatile Throwable lastCause;

    public static String str(int i) {
        return String.valueOf(i);
    }

    public static String str(long j) {
        return String.valueOf(j);
    }

    /**
     * Joins the class name, a dash and the message. For example, an IOException with message
     * "reset" gives "java.io.IOException-reset". A null message is appended by StringBuilder as
     * "null".
     */
    public static String getCause(Throwable th) {
        if (th == null) {
            return "unknown";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(th.getClass().getName());
        sb.append("-");
        sb.append(th.getMessage());
        return sb.toString();
    }

    /**
     * Renders the code as lowercase hex without padding. For example, an unsigned value of 255
     * gives "0xff" and 0 gives "0x0".
     */
    public static String getCause(UInt16 uInt16) {
        StringBuilder sb = new StringBuilder();
        sb.append("0x");
        sb.append(Integer.toHexString(uInt16.toUnsignedInt()));
        return sb.toString();
    }

    public static String getConnStat() {
        // getActiveNetworkInfo returns null when there is no default network, so that case reports
        // "0" just like a network that is present but not connected.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) ConnectionFacade.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected()) ? "1" : "0";
    }

    public static Endpoint getConnectedAddress() {
        // Falls back to host "" and port 0 both when there is no connection and when it has no
        // connected info, because map turns a null result into an empty Optional.
        return Optional.ofNullable(ConnectionFacade.getInstance().getManager().getConnection())
                .map(BaseConnection::getConnectedInfo).orElseGet(() -> new Endpoint("", 0));
    }

    // skips repeated reports of the same failure cause
    public static boolean shouldTrackConnectFailed(String str) {
        // Hash codes are compared, not strings, and only the latest one is kept. So causes A, A,
        // B, A report A, B, A. Two distinct causes with equal hash codes also count as a repeat.
        int hashCode = str.hashCode();
        int i = lastCauseId;
        if (hashCode == i) {
            return false;
        }
        lastCauseId = hashCode;
        return true;
    }

    public TrackCa() {
        // Registers push-ack callbacks that turn arrive, syn and ack results into records. Each
        // record has the uid as a decimal string and the task ids joined by commas, so ["a","b"]
        // becomes "a,b".
        PushAckManager.getInstance().setOnPushAckStatusChangedListener(new PushAckManager.AckStatusListener() {

            @Override
            public void onPushArrive(long j, List<String> list) {
                TrackPushLinkArrive trackPushLinkArrive = new TrackPushLinkArrive();
                trackPushLinkArrive.uid = String.valueOf(j);
                trackPushLinkArrive.taskid = TextUtils.join(",", list);
                Trackers.getInstance().sendTrackData(trackPushLinkArrive, "push_link_arrive", "quality", false);
            }

            @Override
            public void onSendSynResult(long j, List<String> list, int i, Throwable th) {
                TrackPushLinkSyn trackPushLinkSyn = new TrackPushLinkSyn();
                trackPushLinkSyn.uid = String.valueOf(j);
                trackPushLinkSyn.taskid = TextUtils.join(",", list);
                trackPushLinkSyn.stat = String.valueOf(i);
                // A syn that failed without a throwable gets cause "unknown" from getCause.
                trackPushLinkSyn.cause = TrackCa.getCause(th);
                Trackers.getInstance().sendTrackData(trackPushLinkSyn, "push_link_syn", "quality", false);
            }

            @Override
            public void onRevAckResult(long j, List<String> list) {
                TrackPushLinkAck trackPushLinkAck = new TrackPushLinkAck();
                trackPushLinkAck.uid = String.valueOf(j);
                trackPushLinkAck.taskid = TextUtils.join(",", list);
                Trackers.getInstance().sendTrackData(trackPushLinkAck, "push_link_ack", "quality", false);
            }
        });
    }

    /**
     * Reports a packet that could not be decrypted or decoded. The header fields are written as
     * unsigned decimal strings, so a header value above the signed 16-bit range still prints as
     * positive.
     */
    private void trackMsgParseFail(ProtocolPacket protocolPacket, Throwable th) {
        TrackLinkCaParseFail trackLinkCaParseFail = new TrackLinkCaParseFail();
        Endpoint connectedAddress = getConnectedAddress();
        trackLinkCaParseFail.host = connectedAddress.host;
        trackLinkCaParseFail.port = str(connectedAddress.port);
        trackLinkCaParseFail.cmd = str(protocolPacket.cmd.toUnsignedInt());
        trackLinkCaParseFail.seq = str(protocolPacket.seq.toUnsignedInt());
        trackLinkCaParseFail.version = str(protocolPacket.version.toUnsignedInt());
        trackLinkCaParseFail.rescode = str(protocolPacket.rescode.toUnsignedInt());
        trackLinkCaParseFail.body_len = str(protocolPacket.bodyLength.toUnsignedInt());
        trackLinkCaParseFail.cause = getCause(th);
        trackLinkCaParseFail.conn_state = getConnStat();
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackLinkCaParseFail.net_status = netQuality.getNetQualityString();
        trackLinkCaParseFail.net_score = String.valueOf(netQuality.delayScore);
        trackLinkCaParseFail.stability_score = String.valueOf(netQuality.stabilityScore);
        trackLinkCaParseFail.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(trackLinkCaParseFail, "link_ca_parse_fail", "quality", false);
    }

    private void trackUaLogin(LoginResultEvent loginResultEvent) {
        TrackLinkCaLogin trackLinkCaLogin = new TrackLinkCaLogin();
        trackLinkCaLogin.stat = loginResultEvent.success ? SUCCESS : FAILURE;
        Endpoint connectedAddress = getConnectedAddress();
        trackLinkCaLogin.host = connectedAddress.host;
        trackLinkCaLogin.port = str(connectedAddress.port);
        trackLinkCaLogin.cost = str(loginResultEvent.cost);
        trackLinkCaLogin.cause = getCause(loginResultEvent.resCode);
        trackLinkCaLogin.conn_state = getConnStat();
        // The login cost is pushed as an RTT sample before the quality report is read, so the
        // scores in this record already include this login.
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(loginResultEvent.cost));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackLinkCaLogin.net_status = netQuality.getNetQualityString();
        trackLinkCaLogin.net_score = String.valueOf(netQuality.delayScore);
        trackLinkCaLogin.stability_score = String.valueOf(netQuality.stabilityScore);
        trackLinkCaLogin.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(trackLinkCaLogin, "link_ca_login", "quality", false);
    }

    /**
     * Same shape as trackUaLogin, including the RTT update before the quality read, but it writes
     * a handshake record.
     */
    private void trackHandshake(HandshakeResult handshakeResult) {
        TrackLinkCaHandshake trackLinkCaHandshake = new TrackLinkCaHandshake();
        trackLinkCaHandshake.stat = handshakeResult.success ? SUCCESS : FAILURE;
        Endpoint connectedAddress = getConnectedAddress();
        trackLinkCaHandshake.host = connectedAddress.host;
        trackLinkCaHandshake.port = str(connectedAddress.port);
        trackLinkCaHandshake.cost = str(handshakeResult.cost);
        trackLinkCaHandshake.cause = getCause(handshakeResult.resCode);
        trackLinkCaHandshake.conn_state = getConnStat();
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(handshakeResult.cost));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackLinkCaHandshake.net_status = netQuality.getNetQualityString();
        trackLinkCaHandshake.net_score = String.valueOf(netQuality.delayScore);
        trackLinkCaHandshake.stability_score = String.valueOf(netQuality.stabilityScore);
        trackLinkCaHandshake.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(trackLinkCaHandshake, "link_ca_handshake", "quality", false);
    }

    private void trackHandshakeTimeout() {
        // Built from fixed values: stat FAILURE, cost "10000" and cause "timeout". No real
        // measurement is available.
        TrackLinkCaHandshake trackLinkCaHandshake = new TrackLinkCaHandshake();
        trackLinkCaHandshake.stat = FAILURE;
        Endpoint connectedAddress = getConnectedAddress();
        trackLinkCaHandshake.host = connectedAddress.host;
        trackLinkCaHandshake.port = str(connectedAddress.port);
        trackLinkCaHandshake.cost = "10000";
        trackLinkCaHandshake.cause = "timeout";
        trackLinkCaHandshake.conn_state = getConnStat();
        // The fixed timeout cost is also fed to the evaluator as an RTT sample, so a timeout
        // lowers the scores this record reports.
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0d));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackLinkCaHandshake.net_status = netQuality.getNetQualityString();
        trackLinkCaHandshake.net_score = String.valueOf(netQuality.delayScore);
        trackLinkCaHandshake.stability_score = String.valueOf(netQuality.stabilityScore);
        trackLinkCaHandshake.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(trackLinkCaHandshake, "link_ca_handshake", "quality", false);
    }

    /**
     * Login counterpart of trackHandshakeTimeout, with the same fixed cost, cause and RTT sample.
     */
    private void trackUaLoginTimeout() {
        TrackLinkCaLogin trackLinkCaLogin = new TrackLinkCaLogin();
        trackLinkCaLogin.stat = FAILURE;
        Endpoint connectedAddress = getConnectedAddress();
        trackLinkCaLogin.host = connectedAddress.host;
        trackLinkCaLogin.port = str(connectedAddress.port);
        trackLinkCaLogin.cost = "10000";
        trackLinkCaLogin.cause = "timeout";
        trackLinkCaLogin.conn_state = getConnStat();
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0d));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackLinkCaLogin.net_status = netQuality.getNetQualityString();
        trackLinkCaLogin.net_score = String.valueOf(netQuality.delayScore);
        trackLinkCaLogin.stability_score = String.valueOf(netQuality.stabilityScore);
        trackLinkCaLogin.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(trackLinkCaLogin, "link_ca_login", "quality", false);
    }

    /**
     * Any action other than ACTION_SUBSCRIBE is reported as an unsubscribe. A failed one reports
     * stat "1".
     */
    private void trackSubscribe(SequencedPayload sequencedPayload) {
        Endpoint connectedAddress = getConnectedAddress();
        if (sequencedPayload.action == Subscriber.ACTION_SUBSCRIBE) {
            TrackLinkCaSubscribe trackLinkCaSubscribe = new TrackLinkCaSubscribe();
            // stat depends only on success. The rescode is still reported as the cause when the
            // call succeeded.
            trackLinkCaSubscribe.stat = !sequencedPayload.success ? FAILURE : SUCCESS;
            trackLinkCaSubscribe.host = connectedAddress.host;
            trackLinkCaSubscribe.port = str(connectedAddress.port);
            // cause is the rescode in hex, in both records.
            trackLinkCaSubscribe.cost = str(sequencedPayload.costMillis);
            trackLinkCaSubscribe.cause = getCause(sequencedPayload.rescode);
            trackLinkCaSubscribe.conn_state = getConnStat();
            Trackers.getInstance().sendTrackData(trackLinkCaSubscribe, "link_ca_subscribe", "quality", false);
            return;
        }
        TrackLinkCaUnsubscribe trackLinkCaUnsubscribe = new TrackLinkCaUnsubscribe();
        trackLinkCaUnsubscribe.stat = !sequencedPayload.success ? FAILURE : SUCCESS;
        trackLinkCaUnsubscribe.host = connectedAddress.host;
        trackLinkCaUnsubscribe.port = str(connectedAddress.port);
        trackLinkCaUnsubscribe.cost = str(sequencedPayload.costMillis);
        trackLinkCaUnsubscribe.cause = getCause(sequencedPayload.rescode);
        trackLinkCaUnsubscribe.conn_state = getConnStat();
        Trackers.getInstance().sendTrackData(trackLinkCaUnsubscribe, "link_ca_unsubscribe", "quality", false);
    }

    /**
     * Unlike the handshake and login timeouts, this one feeds no RTT sample and carries no quality
     * scores.
     */
    private void trackSubscribeTimeout() {
        Endpoint connectedAddress = getConnectedAddress();
        TrackLinkCaSubscribe trackLinkCaSubscribe = new TrackLinkCaSubscribe();
        trackLinkCaSubscribe.stat = FAILURE;
        trackLinkCaSubscribe.host = connectedAddress.host;
        trackLinkCaSubscribe.port = str(connectedAddress.port);
        trackLinkCaSubscribe.cost = "10000";
        trackLinkCaSubscribe.cause = "timeout";
        trackLinkCaSubscribe.conn_state = getConnStat();
        Trackers.getInstance().sendTrackData(trackLinkCaSubscribe, "link_ca_subscribe", "quality", false);
    }

    @Override
    public void onChannelActive() {
        // Hands the callback on to the ConnectionListeners helper with this listener. This class
        // records nothing for it.
        ConnectionListeners.onChannelActive(this);
    }

    @Override
    public void onChannelInActive() {
        // The address is read at break time, so it reflects whatever connection the manager holds
        // now, or the "" and 0 fallback.
        Endpoint connectedAddress = getConnectedAddress();
        TrackLinkCaConnBreak trackLinkCaConnBreak = new TrackLinkCaConnBreak();
        trackLinkCaConnBreak.host = connectedAddress.host;
        trackLinkCaConnBreak.port = str(connectedAddress.port);
        trackLinkCaConnBreak.conn = "ca";
        // Uses the exception stored by onExceptionCaught. No exception seen yet gives "unknown".
        trackLinkCaConnBreak.cause = getCause(this.lastCause);
        trackLinkCaConnBreak.conn_state = getConnStat();
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackLinkCaConnBreak.net_status = netQuality.getNetQualityString();
        trackLinkCaConnBreak.net_score = String.valueOf(netQuality.delayScore);
        trackLinkCaConnBreak.stability_score = String.valueOf(netQuality.stabilityScore);
        trackLinkCaConnBreak.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(trackLinkCaConnBreak, "link_ca_conn_break", "quality", false);
    }

    @Override
    public void onChannelRead(ProtocolPacket protocolPacket) {
        // Passes read packets to the shared helper. Parse failures reach this class later as user
        // events instead.
        ConnectionListeners.onChannelRead(this, protocolPacket);
    }

    @Override
    public void onConnectCanceled(Endpoint endpoint, long j) {
        // Delegates without recording. A canceled connect produces no connect record.
        ConnectionListeners.onConnectCanceled(this, endpoint, j);
    }

    @Override
    public void onConnectFailed(Throwable th, long j) {
        // Failures due to an invalid address or no network produce no record at all, so they also
        // leave lastCauseId unchanged.
        if (!(th instanceof InkeConnException.InvalidConnAddressException) && !(th instanceof InkeConnException.NoNetWorkException)) {
            TrackLinkCaConnect trackLinkCaConnect = new TrackLinkCaConnect();
            trackLinkCaConnect.stat = FAILURE;
            // A failed connect has no connected endpoint, so host and port are left empty.
            trackLinkCaConnect.host = "";
            trackLinkCaConnect.port = "";
            trackLinkCaConnect.cost = str(j);
            trackLinkCaConnect.cause = getCause(th);
            trackLinkCaConnect.conn_state = getConnStat();
            // The scores are read before the repeat check, so they are computed even when the
            // record is then dropped.
            NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
            trackLinkCaConnect.net_status = netQuality.getNetQualityString();
            trackLinkCaConnect.net_score = String.valueOf(netQuality.delayScore);
            trackLinkCaConnect.stability_score = String.valueOf(netQuality.stabilityScore);
            trackLinkCaConnect.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
            // A failure whose cause matches the last reported one is dropped. Success does not
            // reset lastCauseId, so a cause repeated across a successful connect is still dropped.
            if (shouldTrackConnectFailed(trackLinkCaConnect.cause)) {
                Trackers.getInstance().sendTrackData(trackLinkCaConnect, "link_ca_connect", "quality", false);
            }
        }
    }

    @Override
    public void onConnectStart() {
        // Delegates the start callback. Timing appears only later as the cost given to
        // onConnectSuccess or onConnectFailed.
        ConnectionListeners.onConnectStart(this);
    }

    @Override
    public void onConnectSuccess(Endpoint endpoint, long j) {
        // Uses the endpoint passed in, not getConnectedAddress, and an empty cause.
        TrackLinkCaConnect trackLinkCaConnect = new TrackLinkCaConnect();
        trackLinkCaConnect.stat = SUCCESS;
        trackLinkCaConnect.host = endpoint.host;
        trackLinkCaConnect.port = str(endpoint.port);
        trackLinkCaConnect.cost = str(j);
        trackLinkCaConnect.cause = "";
        trackLinkCaConnect.conn_state = getConnStat();
        // The connect time is fed as an RTT sample before the scores are read, as in the login and
        // handshake records.
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(j));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackLinkCaConnect.net_status = netQuality.getNetQualityString();
        trackLinkCaConnect.net_score = String.valueOf(netQuality.delayScore);
        trackLinkCaConnect.stability_score = String.valueOf(netQuality.stabilityScore);
        trackLinkCaConnect.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(trackLinkCaConnect, "link_ca_connect", "quality", false);
    }

    @Override
    public void onExceptionCaught(Throwable th) {
        // Only stored. The record is sent when the channel goes inactive.
        this.lastCause = th;
    }

    @Override
    public void onShutdown() {
        // Delegates shutdown. No break record is produced from here.
        ConnectionListeners.onShutdown(this);
    }

    @Override
    public void onUserEvent(Object obj) {
        // Routes by runtime type. Each event matches at most one branch, and unknown types are
        // ignored.
        if (obj instanceof HandshakeResult) {
            trackHandshake((HandshakeResult) obj);
        } else if (obj instanceof LoginResultEvent) {
            trackUaLogin((LoginResultEvent) obj);
        } else if (obj instanceof DecryptFailed) {
            DecryptFailed decryptFailed = (DecryptFailed) obj;
            // Decrypt and decode failures share one record type and differ only in their cause
            // text.
            trackMsgParseFail(decryptFailed.packet, decryptFailed.cause);
        } else if (obj instanceof MsgBodyDecodeFailed) {
            MsgBodyDecodeFailed msgBodyDecodeFailed = (MsgBodyDecodeFailed) obj;
            trackMsgParseFail(msgBodyDecodeFailed.packet, msgBodyDecodeFailed.cause);
        } else if (obj instanceof TimeoutEvent) {
            // 0: handshake, 1: login, 2: subscribe
            int i = ((TimeoutEvent) obj).code;
            // Codes other than 0, 1 and 2 match no branch, so they produce nothing.
            if (i == 0) {
                trackHandshakeTimeout();
            } else if (i == 1) {
                trackUaLoginTimeout();
            } else if (i == 2) {
                trackSubscribeTimeout();
            }
        } else if (obj instanceof SequencedPayload) {
            trackSubscribe((SequencedPayload) obj);
        } else if (obj instanceof HeartbeatEvent) {
            HeartbeatEvent heartbeatEvent = (HeartbeatEvent) obj;
            // Every heartbeat updates the evaluator, even when no record is sampled.
            IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(heartbeatEvent.rtt));
            // only about one percent of round trips are reported
            if (Math.random() <= 0.01d) {
                TrackLinkCaConnRtt trackLinkCaConnRtt = new TrackLinkCaConnRtt();
                trackLinkCaConnRtt.rtt = String.valueOf(heartbeatEvent.rtt);
                // Reads the static field once, so the null check and the three reads use the same
                // object even if another thread replaces it.
                PushParams pushParams = mLocationInfo;
                if (pushParams != null) {
                    trackLinkCaConnRtt.coutry = pushParams.host;
                    trackLinkCaConnRtt.provience = pushParams.taskId;
                    trackLinkCaConnRtt.city = pushParams.token;
                }
                NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
                trackLinkCaConnRtt.net_status = netQuality.getNetQualityString();
                trackLinkCaConnRtt.net_score = String.valueOf(netQuality.delayScore);
                trackLinkCaConnRtt.stability_score = String.valueOf(netQuality.stabilityScore);
                trackLinkCaConnRtt.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
                Trackers.getInstance().sendTrackData(trackLinkCaConnRtt, "link_ca_conn_rtt", "quality", false);
            }
        } else if (obj instanceof FrameHeader) {
            FrameHeader frameHeader = (FrameHeader) obj;
            // The backup record has no host, port or quality scores. It carries only cost, code,
            // connectivity and message count.
            TrackLinkCaBackup trackLinkCaBackup = new TrackLinkCaBackup();
            trackLinkCaBackup.cost = String.valueOf(frameHeader.costMillis);
            // A successful poll reports code "200"; otherwise its own code.
            trackLinkCaBackup.code = frameHeader.success ? "200" : frameHeader.code;
            trackLinkCaBackup.conn_state = getConnStat();
            // The count is written as a decimal string, so a poll that returned nothing still
            // reports "0".
            trackLinkCaBackup.msg_count = String.valueOf(frameHeader.msgCount);
            Trackers.getInstance().sendTrackData(trackLinkCaBackup, "link_ca_backup", "quality", false);
        }
    }
}
