/*
 * Listens to connection events only to keep timestamps and counters and write them to the debug
 * log; it never acts on the connection. Every callback is synchronized on the instance, and all
 * times come from AppUtils.elapsedMillis. onConnectStart and onConnectSuccess keep attempt and
 * success counts, onChannelActive and onConnectSuccess set the reference times, and onChannelRead,
 * onChannelInActive and onShutdown report against them.
 */
package else_.import_.do_.else_.monitor;

import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import app.msg.codes.OpCodes;
import app.net.endpoint.Endpoint;
import conn.client.core.channel.ConnectionListener;
import conn.client.core.channel.ProtocolPacket;

/**
 * 连接的自描述信息
 */
public class ChannelMonitor implements ConnectionListener {

    /**
     * 用于日志的标记
     */
    public final String tag;
    /**
     * 最后一次可用时间
     */
    public long lastActiveAt;
    /**
     * 共收到多少次消息
     */
    public int receiveMsgCount = 0;

    public ChannelMonitor(String tag) {
        this.tag = tag;
    }

    @Override
    public synchronized void onChannelActive() {
        LogFacade.debug(tag, "onChannelActive() called");

        // The start point for the active time that onChannelInActive logs and for the second
        // figure logged on the first message.
        lastActiveAt = AppUtils.elapsedMillis();
    }

    @Override
    public synchronized void onChannelInActive() {
        LogFacade.debug(tag, "onChannelInActive() called");

        // If onChannelActive has never run, lastActiveAt is still 0 and this gives the raw clock
        // reading.
        long activeTime = AppUtils.elapsedMillis() - lastActiveAt;
        LogFacade.debug(tag, "active time: "  + activeTime +
                ", receiveMsgCount: " + receiveMsgCount);
    }

    /**
     * 最后一次连接成功的时间
     */
    public long connectedAt;

    @Override
    public synchronized void onChannelRead(ProtocolPacket packet) {
        receiveMsgCount++;
        // receiveMsgCount is never reset, so this log appears only once per monitor, not after
        // each reconnect. connectedAt stays 0 until a connect succeeds.
        if(receiveMsgCount == 1) {
            long now = AppUtils.elapsedMillis();
            LogFacade.debug(tag, "receive first msg, cost since connected: "
                     + (now - connectedAt) + ", cost since last active: "
                    + (now - lastActiveAt));
        }

        // Any rescode other than OpCodes.zeroCode is logged as a warning, but the packet has
        // already been counted.
        if(!packet.rescode.equals(OpCodes.zeroCode)) {
            LogFacade.warn(tag, "\u6536\u5230resCode\u4e0d\u6210\u529f\u7684\u6d88\u606f: " + packet);
        }
    }

    /**
     * 连接相关统计值
     */
    public int connectCount = 0;
    public int successCount = 0;
    public int totalConnectCost = 0;

    @Override
    public synchronized void onConnectCanceled(Endpoint addr, long cost) {
        // Cancelled and failed connects change no counter, so connectCount minus successCount
        // covers failed, cancelled and unfinished attempts.
        LogFacade.debug(tag, "onConnectCanceled() called with: addr = [" + addr + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onConnectFailed(Throwable cause, long cost) {
        LogFacade.debug(tag, "onConnectFailed() called with: cause = [" + cause + "], cost = [" + cost + "]");
    }

    /**
     * -1 means no connect has started. On the first call the logged gap is the clock plus one, so
     * at 5000 ms it shows 5001.
     */
    public volatile long lastConnectStartAt = -1;

    @Override
    public synchronized void onConnectStart() {
        // The gap is logged before lastConnectStartAt is updated, so it measures from the previous
        // start.
        LogFacade.debug(tag, "onConnectStart() called, cost since last connect: "
                + (AppUtils.elapsedMillis() - lastConnectStartAt));

        lastConnectStartAt = AppUtils.elapsedMillis();
        connectCount++;
    }

    @Override
    public synchronized void onConnectSuccess(Endpoint addr, long cost) {
        LogFacade.debug(tag, "onConnectSuccess\uff0caddr: " + addr + ", cost: " + cost);

        // onChannelRead reads this to log the delay from connection to first message.
        connectedAt = AppUtils.elapsedMillis();
        successCount++;
        // The compound += narrows the long cost into this int total.
        totalConnectCost += cost;
    }

    @Override
    public synchronized void onExceptionCaught(Throwable cause) {
        LogFacade.debug(tag, "onExceptionCaught() called with: cause = [" + cause + "]");
    }

    @Override
    public synchronized void onShutdown() {
        LogFacade.debug(tag, "onShutdown() called");
        LogFacade.debug(tag, "stat: total receiveMsgCount: " + receiveMsgCount
                + ", totalConnectTimes: " + connectCount +
                ", successConnectTimes: " + successCount);
    }

    @Override
    public synchronized void onUserEvent(Object evt) {
        LogFacade.debug(tag, "onUserEvent() called with: evt = [" + evt + "]");
    }
}
