/*
 * Runs one client socket connection on Netty and reports its life to a list of listeners. connect
 * builds a Bootstrap whose pipeline comes from configurePipeline and the subclass hooks; the
 * ConnectStrategy makes the attempt and holds the active channel that hasChannel and sendRequest
 * read. The watch handler turns channel events into listener calls, and most of them go through
 * safeRun so one failing listener does not stop the rest. Outgoing data are packets from
 * buildConnectRequest, and bus bodies are wrapped with the uid and group id. shutdown sets the
 * closed flag under the object lock, cancels the strategy, then notifies and clears the listeners;
 * most notify methods then do nothing.
 */
package app.conn.session;

import android.text.TextUtils;

import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.uint.UInt16;

import conn.client.core.ConnectionManager;
import conn.client.core.channel.ConnectionListener;
import conn.client.core.channel.ProtocolPacket;
import app.net.binding.BackoffHandler;
import app.net.binding.BindableHandler;
import app.codec.PacketDecoder;
import app.codec.PacketEncoder;
import app.msg.codes.CommandIds;
import app.msg.codes.BitMask;
import app.msg.codes.FlagSet;
import app.msg.dispatch.MsgCenter;
import app.net.conn.core.handler.ConnectionHandler;
import app.conn.heartbeat.Heartbeat;
import app.login.LoginHandler;
import app.net.conn.core.handler.unique.MsgIdWindow;
import app.net.conn.core.handler.validate.ValidateHandler;
import app.net.endpoint.Endpoint;
import conn.client.core.channel.strategy.ConnectStrategy;
import conn.client.core.channel.strategy.SimpleConnectStrategy;
import app.codec.unsigned.UInt32;
import app.codec.unsigned.UInt64;
import app.codec.util.AppUtils;
import app.codec.util.LogFacade;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.util.concurrent.Future;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseConnection {

    public final UInt64 longUid;
    public final UInt16 version;

    /**
     * Shared by the duplicate-filtering handlers a subclass adds through getMsgIdWindow.
     */
    public final MsgIdWindow msgIdWindow = new MsgIdWindow(2000);
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified; each loop
     * walks a snapshot.
     */
    public final List<ConnectionListener> listeners;

    public final LoginHandler loginHandler = new LoginHandler(this);
    /**
     * Empty means no group; notifyChannelInactive resets it to empty, and matchesGroup and
     * wrapBusMessage read it.
     */
    public volatile String groupId = "";
    /**
     * Not volatile; it is written and read under the object lock in shutdown, isShutdown and
     * notifyShutdown.
     */
    public boolean closed = false;

    /**
     * Static with one thread, so the channel I/O and pipeline callbacks of every instance run on
     * the same event-loop thread.
     */
    public static final EventLoopGroup EVENT_LOOP_GROUP = new NioEventLoopGroup(1);

    public volatile ConnectStrategy connectStrategy;
    public volatile BindableHandler connector;
    public volatile Endpoint connectedInfo;

    /**
     * Listener order is notification order: heartbeat, validation, group-filtered dispatch,
     * connection handler, then whatever a subclass adds. The connector is bound last, after the
     * listeners exist.
     */
    public BaseConnection(UInt64 longUid, UInt16 version) {
        this.connectStrategy = new SimpleConnectStrategy();
        this.listeners = new CopyOnWriteArrayList<>();
        this.longUid = longUid;
        this.version = version;

        addListener(new Heartbeat(this, ConnectionManager.getHeartbeatInterval(), CommandIds.msgPing));
        addListener(new ValidateHandler(this));
        addListener(new ConnectionListener() {
            @Override
            public void onChannelRead(ProtocolPacket packet) {
                // Hands each read packet to the message center with matchesGroup as the filter, so
                // messages for another group are dropped.
                MsgCenter.getInstance().dispatchFiltered(packet, BaseConnection.this::matchesGroup);
            }
        });

        addListener(new ConnectionHandler(this));
        setConnector(new BackoffHandler(400, 1.5f, 2000));
    }

    // 连接不可用时重连
    public final void reconnect(String reason) {
        // Skipped after shutdown or while an attempt is in flight, so repeated errors do not stack
        // attempts; the pending strategy is cancelled before the bound connector gets the reason.
        if (!isShutdown() && !isConnecting()) {
            LogFacade.info("Connection", "reconnect, reason: " + reason);
            connectStrategy.cancel();
            connector.onError(reason);
        }
    }

    public void shutdown() {
        // The flag is set under the lock so isShutdown sees it. Listeners are called outside the
        // lock, and notifyShutdown requires the flag to be set first.
        synchronized (this) {
            closed = true;
            connectStrategy.cancel();  //切断正在尝试的连接
        }
        notifyShutdown();
    }

    public void dispatchMessage(Object message) {
        if (!isShutdown()) {
            AppUtils.forEachItem(listeners, listener -> safeRun(() -> listener.onUserEvent(message)));
        }
    }

    /**
     * Merges a "liveid" field into the header JSON that buildConnectRequest made; if that fails,
     * the error is logged and the packet is sent without it.
     */
    public void sendWithLiveId(String liveId, SendCallback2 callback) {
        ProtocolPacket packet = buildConnectRequest(CommandIds.msgJoinLive);

        try {
            String headerInJson = packet.headerInJson;
            JSONObject jsonObject = TextUtils.isEmpty(headerInJson) ? new JSONObject() : new JSONObject(headerInJson);
            jsonObject.put("liveid", liveId);
            packet.headerInJson = jsonObject.toString();
        } catch (Exception e) {
            LogFacade.error("Connection", "添加liveid发生异常", e);
        }

        sendRequest(packet, callback);
    }

    /**
     * Accepts when either side has no group or both match. Example: message gid "g1" with local ""
     * gives true, with local "g1" true, with local "g2" false.
     */
    public boolean matchesGroup(JSONObject message) {
        String gid = message.optString("gid");
        String localGid = getGroupId();

        return TextUtils.isEmpty(gid)
                || TextUtils.isEmpty(localGid)
                || TextUtils.equals(gid, localGid);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public Endpoint getConnectedInfo() {
        return connectedInfo;
    }

    public synchronized boolean isShutdown() {
        return closed;
    }

    /**
     * Inbound data runs head to tail: PacketDecoder, subclass decoder handlers, watch handler,
     * read timeout. Outbound runs tail to head, so writes pass the subclass encoder handlers
     * first, then PacketEncoder, then the write timeout nearest the socket.
     */
    public final void configurePipeline(ChannelPipeline pipeline) {
        pipeline.addLast("inke-write-timeout", new WriteTimeoutHandler(5L, TimeUnit.SECONDS));

        pipeline.addLast("inke-Encoder", new PacketEncoder());
        addEncoderHandlers(pipeline);

        //解析socket中的内容
        pipeline.addLast("inke-Decoder", new PacketDecoder());
        addDecoderHandlers(pipeline);

        //关注连接的变化
        pipeline.addLast("inke-watch-conn-state", createWatchHandler());

        //长时间接收不到信息则读超时
        pipeline.addLast("inke-read-timeout", new ReadTimeoutHandler(ConnectionManager.getReadTimeout(), TimeUnit.SECONDS));
    }

    public final ChannelHandler createWatchHandler() {
        // For a ProtocolPacket, channelRead0 notifies onChannelRead and passes the packet on. The
        // channelRead override then also dispatches every message, packets included, as a user
        // event.
        return new SimpleChannelInboundHandler<ProtocolPacket>() {
            @Override
            public void channelRead0(ChannelHandlerContext ctx, ProtocolPacket msg) {
                notifyChannelRead(msg);
                ctx.fireChannelRead(msg);
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                // The exception is first passed down the pipeline, then reported to listeners.
                super.exceptionCaught(ctx, cause);
                notifyException(cause);
            }

            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                super.channelRead(ctx, msg);

                dispatchMessage(msg);
            }

            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                // The event propagates first, then listeners hear of it through the overridable
                // channelActive, which subclasses extend.
                super.channelActive(ctx);

                BaseConnection.this.channelActive(ctx);
            }

            @Override
            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                super.channelInactive(ctx);
                notifyChannelInactive();
            }
        };
    }

    /**
     * Precondition: closed must already be true, as shutdown ensures. Clearing afterwards means
     * later notifications reach no listener.
     */
    public void notifyShutdown() {
        synchronized (this) {
            AppUtils.requireState(closed);
        }
        AppUtils.forEachItem(listeners, ConnectionListener::onShutdown);
        listeners.clear();
    }

    /**
     * Returns null when nothing was written; the outcome always arrives through the callback.
     */
    public Future<Void> sendMessage(UInt16 cmd, JSONObject joBusBuf, SendCallback2 callback) {
        String body = wrapBusMessage(joBusBuf);
        ProtocolPacket packet = buildConnectRequest(cmd);
        packet.text = body;
        return sendRequest(packet, callback);
    }

    public void notifyConnectFailed(Throwable cause, long costTime) {
        // Listeners hear the failure before the reconnect request, which does nothing if the
        // strategy still reports an attempt in flight.
        AppUtils.forEachItem(listeners, listener -> listener.onConnectFailed(cause, costTime));
        reconnect("connect failed");
    }

    /**
     * Same envelope as wrapBusMessage, but for an array and without adding group fields.
     */
    public String buildBusPayload(JSONArray jsonArray) {
        try {
            JSONObject root = new JSONObject();
            root.put("uid", longUid.value);
            root.put("bus_buf", jsonArray);
            return root.toString();
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public Endpoint getDefaultConnectInfo() {
        return ConnectionManager.getAddressSupplier();
    }

    public void notifyConnectStart() {
        AppUtils.forEachItem(listeners, ConnectionListener::onConnectStart);
    }

    public String wrapBusMessage(JSONObject joBusBuf) {
        try {
            // Mutates the caller's object. Example: groupId "g1" and {"a":1} become
            // {"uid":…,"bus_buf":{"a":1,"gid":"g1","clientId":…}}. With a null buffer, org.json's
            // put drops the key, so only "uid" remains.
            if (joBusBuf != null && !TextUtils.isEmpty(groupId)) {
                joBusBuf.put("gid", groupId);
                joBusBuf.put("clientId", AppUtils.getSessionToken(longUid.value));
            }

            JSONObject root = new JSONObject();
            root.put("uid", longUid.value);
            root.put("bus_buf", joBusBuf);
            return root.toString();
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    /**
     * Stored before listeners are called, so getConnectedInfo already returns the new endpoint
     * inside onConnectSuccess.
     */
    public void onConnected(Endpoint connectedInfo, long costTime) {
        this.connectedInfo = connectedInfo;
        AppUtils.forEachItem(listeners, listener -> listener.onConnectSuccess(connectedInfo, costTime));
    }

    public void connect(String reason) {
        // Ignored after shutdown, and while a channel exists or an attempt is running, so repeated
        // calls open at most one connection.
        if (isShutdown()) {
            LogFacade.warn("Connection", "has shutdown, should not connect");
            return;
        }

        if (hasChannel() || isConnecting()) {
            LogFacade.warn("Connection", getClass().getSimpleName() + " channel Active or isConnecting, no need to build new connection");
            return;
        }
        LogFacade.debug("Connection", "connect, reason: " + reason);

        // A new Bootstrap is built for each attempt; initChannel runs for each new channel, so
        // every channel gets a fresh pipeline, subclass handlers included.
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(EVENT_LOOP_GROUP);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ConnectionManager.getConnectTimeout());

        bootstrap.channel(NioSocketChannel.class);
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) {
                ChannelPipeline pipeline = ch.pipeline();
                configurePipeline(pipeline);
            }
        });

        // connectStrategy makes the attempt and keeps the resulting channel; hasChannel and
        // sendRequest read it back.
        connectStrategy.connect(bootstrap, this);
    }

    public MsgIdWindow getMsgIdWindow() {
        return msgIdWindow;
    }

    public void setConnectStrategy(ConnectStrategy connectStrategy) {
        this.connectStrategy = connectStrategy;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Catches Exception only. Handled exceptions go to listeners through notifyException, and one
     * thrown from onExceptionCaught is not caught here.
     */
    public final void safeRun(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            LogFacade.error("Connection", "exception caught", e);
            notifyException(e);
        }
    }

    public UInt64 getLongUid() {
        return longUid;
    }

    public void onMessageReceived(Object msg) {
        dispatchMessage(msg);
    }

    public void notifyConnectCanceled(Endpoint connectInfo, long costTime) {
        AppUtils.forEachItem(listeners, listener -> listener.onConnectCanceled(connectInfo, costTime));
    }

    /**
     * The packet header's uid field is 0; the real uid goes in the header JSON under "long-uid".
     * Subclasses may use a different version from the constructor.
     */
    public ProtocolPacket buildConnectRequest(UInt16 cmd) {
        ProtocolPacket packet = new ProtocolPacket();
        packet.version = version;
        packet.cmd = cmd;
        packet.session = ConnectionManager.getAppSession();
        // Each packet takes a new seq from AppUtils.nextSequence.
        packet.seq = AppUtils.nextSequence();
        packet.uid = UInt32.of(0L);
        packet.basic = FlagSet.flagOff;
        packet.mark = BitMask.highBitSet;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("long-uid", longUid.value);
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
        packet.headerInJson = jsonObject.toString();
        return packet;
    }

    public boolean hasChannel() {
        return connectStrategy.getActiveChannel() != null;
    }

    public void notifyException(Throwable cause) {
        // Dropped after shutdown, when listeners are cleared or being cleared.
        if (isShutdown()) {
            return;
        }
        AppUtils.forEachItem(listeners, listener -> listener.onExceptionCaught(cause));
    }

    /**
     * Error codes: -1 when there is no active channel, -3 when the channel is not writable, -2
     * when the write fails or throws. The first two and a throwing write call back at once.
     * Otherwise the callback comes from the write future's listener, and a cancelled write gets no
     * callback.
     */
    public Future<Void> sendRequest(ProtocolPacket packet, SendCallback2 callback) {
        Channel channel = connectStrategy.getActiveChannel();
        if (channel == null) {
            callback.onFail(-1, new InkeConnException("connect is not alive"));
            return null;
        }
        if (!channel.isWritable()) {
            callback.onFail(-3, new InkeConnException("connection is not isWritable"));
            return null;
        }
        try {
            return channel.writeAndFlush(packet).addListener(future -> {
                if (future.isCancelled()) {
                    return;
                }
                if (future.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onFail(-2, future.cause());
                }
            });
        } catch (Exception e) {
            callback.onFail(-2, e);
            return null;
        }
    }

    /**
     * Hook that subclasses override to add work after listeners hear the channel became active.
     */
    public void channelActive(ChannelHandlerContext ctx) {
        if (isShutdown()) {
            return;
        }
        AppUtils.forEachItem(listeners, listener -> safeRun(listener::onChannelActive));
    }

    public void notifyChannelInactive() {
        if (isShutdown()) {
            return;
        }
        // Clearing the group id on a dropped channel makes matchesGroup accept every gid and
        // wrapBusMessage skip the group fields until setGroupId is called again.
        synchronized (this) {
            setGroupId("");
        }
        AppUtils.forEachItem(listeners, listener -> safeRun(listener::onChannelInActive));
    }

    public void notifyChannelRead(ProtocolPacket packet) {
        if (isShutdown()) {
            return;
        }
        AppUtils.forEachItem(listeners, listener -> safeRun(() -> listener.onChannelRead(packet)));
    }

    /**
     * bind gives the handler this connection; reconnect later calls its onError.
     */
    public void setConnector(BindableHandler connector) {
        this.connector = connector;
        connector.bind(this);
    }

    public boolean isConnecting() {
        return connectStrategy.isConnecting();
    }

    /**
     * onFail receives the codes set in sendRequest: -1, -2 or -3.
     */
    public interface SendCallback2 {
        void onFail(int errorCode, Throwable e);

        void onSuccess();
    }

    public void addListener(ConnectionListener connectionListener) {
        listeners.add(connectionListener);
    }

    /**
     * Empty hook; handlers added here sit right after PacketDecoder, before the watch handler.
     */
    public void addDecoderHandlers(ChannelPipeline pipeline) {

    }

    /**
     * Empty hook; handlers added here sit after PacketEncoder, so outgoing packets reach them
     * before encoding.
     */
    public void addEncoderHandlers(ChannelPipeline pipeline) {

    }
}
