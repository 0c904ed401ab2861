/*
 * Holds the settings for the long-lived connection as public mutable fields.
 * ConnectionManager.initialize checks a few of them and stores the object, and its static getters
 * read the fields on each call, so a field changed later is seen by the next read.
 */
package conn.client.core;

import java.util.function.Function;
import java.util.function.Supplier;

import app.net.endpoint.Endpoint;
import app.msg.crypto.KeyCipher;
import app.net.conn.core.handler.validate.ValidateMessage;
import app.codec.unsigned.UInt32;
import app.codec.util.Logger2;
import app.conn.session.BaseConnection;
import app.conn.session.ConnectionFactory;
import app.conn.session.HandshakeChannel;
import else_.import_.do_.else_.monitor.ChannelMonitor;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public class ConnectionConfig {

    /**
     * Default factory: wraps the factory's argument in a HandshakeChannel and attaches a
     * ChannelMonitor named after that class before returning it.
     */
    public static final ConnectionFactory DEFAULT_FACTORY = listener -> {
        BaseConnection conn = new HandshakeChannel(listener);
        conn.addListener(new ChannelMonitor(HandshakeChannel.class.getSimpleName()));
        return conn;
    };

    // 服务器数据
    public Supplier<Endpoint> addressSupplier;

    public Supplier<JSONObject> rawJsonSupplier;

    // RSA
    public KeyCipher rsaManager;

    // 身份校验sign
    public Function<ValidateMessage, String> signVerifier;

    /**
     * Starts as Logger2.NO_OP rather than null.
     */
    public Logger2 logger = Logger2.NO_OP;

    public boolean strictParsing = false;

    // 心跳间隔(秒)
    public int heartbeatInterval = 10;

    // 链接超时时间
    public int connectTimeout = 5000;

    // 握手超时时间
    public int handshakeTimeout = 5000;

    // 登录超时时间
    public int loginTimeout = 5000;

    // 订阅超时时间
    public int subscribeTimeout = 5000;

    // 读超时时间(秒)
    public int readTimeout = 200;

    public final UInt32 appSession;
    /**
     * When left null, ConnectionManager.getExecutor falls back to its shared single-thread
     * scheduled executor.
     */
    public ScheduledExecutorService executorOverride;

    public ConnectionFactory connectionFactory = DEFAULT_FACTORY;

    /**
     * appSession is final, so it is fixed for the life of this config.
     */
    public ConnectionConfig(UInt32 appSession) {
        this.appSession = appSession;
    }
}
