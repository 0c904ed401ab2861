/*
 * Wraps the connection library behind one shared instance: a ConnectionBuilder collects the
 * session, token provider, logger and handlers, and connect() passes it to initSession, which
 * turns timeouts and the host list into a ConnectionConfig and initializes the ConnectionManager.
 * applyOptions should run before initSession, since initSession reads the timeouts at that point,
 * while the host list is read again on every address request. Route subscribers are kept in a
 * concurrent map, message listeners are registered through MsgCenter, and outgoing requests go
 * through a MessageSender that is created on first use.
 */
package app.import_.connection;

import android.app.Application;
import android.content.Context;

import java.util.function.Supplier;

import conn.client.core.ConnectionConfig;
import conn.client.core.ConnectionManager;
import conn.client.core.channel.ConnectionListener;
import app.net.endpoint.Endpoint;
import app.codec.util.LogFacade;
import app.codec.util.Logger2;
import app.msg.dispatch.MsgCenter;
import app.msg.dispatch.MsgListener;
import app.net.conn.core.rsa.RsaKeyStore;
import conn.client.core.channel.strategy.ParallelConnectStrategy;
import conn.client.core.channel.strategy.SimpleConnectStrategy;
import app.codec.unsigned.UInt32;
import app.codec.unsigned.UInt64;
import else_.import_.do_.else_.message.MessageSender;
import else_.import_.do_.else_.message.Request;
import else_.import_.do_.else_.monitor.ChannelMonitor;
import else_.import_.do_.observer.PushAckManager;
import app.conn.session.BaseConnection;
import app.conn.session.ConnectionFactory;
import app.conn.session.ConnectionHolder;
import app.conn.session.HandshakeChannel;
import app.subscribe.Subscriber;
import backup.http.HttpBackupManager;
import app.sdk.connection.ConnectionHostManager;
import app.sdk.connection.TimeoutConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 连接门面
 */
public class ConnectionFacade {

    public static final ConnectionFacade instance = new ConnectionFacade();

    /**
     * Used only by the addressSupplier in initSession to rotate through hosts.
     */
    public AtomicInteger roundRobinIndex = new AtomicInteger(0);
    /**
     * Created lazily by getManager, so callers should go through getManager rather than read this
     * field, which stays null until that first call.
     */
    public ConnectionHolder connectionManager;
    public Application appContext;
    public MessageSender messageSender;
    /**
     * Keyed by route; addSubscriber and removeSubscriber keep at most one Subscriber per route.
     */
    public Map<String, Subscriber> subscribersByRoute = new ConcurrentHashMap<>();

    /**
     * 获取上下文
     */
    public static Context getAppContext() {
        return getInstance().appContext;
    }

    public static ConnectionFacade getInstance() {
        return instance;
    }

    /**
     * 发送同步历史消息
     */
    public void sendSyncHistory(String liveId) {
        // Does nothing when there is no connection or it has no channel; success or failure is
        // only logged and never reported to the caller.
        BaseConnection connection = this.getManager().getConnection();
        if (connection != null && connection.hasChannel()) {
            connection.sendWithLiveId(liveId, new BaseConnection.SendCallback2() {
                @Override
                public void onFail(int code, Throwable throwable) {
                    LogFacade.error("InKeConnFacade", "syncHistoryMsg send failed", throwable);
                }

                @Override
                public void onSuccess() {
                    LogFacade.debug("InKeConnFacade", "syncHistoryMsg send success");
                }
            });
        }
    }

    /**
     * 获取当前连接中的订阅关系
     */
    public Map<String, Subscriber> getSubscribers() {
        return subscribersByRoute;
    }

    /**
     * 删除您曾订阅的消息
     *
     * @param msgListener 回调的监听器
     */
    public void removeListener(MsgListener msgListener) {
        MsgCenter.getInstance().unsubscribe(msgListener);
    }

    /**
     * 删除订阅中的链接
     */
    public boolean removeSubscriber(String route) {
        // Removed before unsubscribing. An unknown route returns false and touches nothing.
        Subscriber subscriber = subscribersByRoute.remove(route);
        if (subscriber == null)
            return false;
        subscriber.unSubscribe();
        return true;
    }

    public ConnectionBuilder newBuilder() {
        return new ConnectionBuilder(this);
    }

    /**
     * 初始化连接
     */
    public final void initSession(Application appContext, ConnectionBuilder builder) {
        this.appContext = appContext;
        UInt32 apkSession = builder.getAppSession();
        // appContext has already been stored by this point, so it stays set even when this throws.
        if (apkSession == null)
            throw new IllegalStateException("apkSession is null~");

        // Timeouts are read from TimeoutConfig at this moment, so changes applyOptions makes later
        // are not picked up by this config.
        ConnectionConfig connectionConfig = new ConnectionConfig(apkSession);
        connectionConfig.connectionFactory = builder.getConnectionFactory();
        connectionConfig.rsaManager = new RsaKeyStore(appContext);
        // Configured values are multiplied by 1000, so a connect timeout of 10 becomes 10000; the
        // heartbeat interval below is passed on as it is.
        connectionConfig.connectTimeout =
                TimeoutConfig.connectTimeout
                        .getValue()
                        * 1000;
        connectionConfig.heartbeatInterval =
                TimeoutConfig.heartbeatInterval
                        .getValue();
        connectionConfig.handshakeTimeout =
                TimeoutConfig.handshakeTimeout
                        .getValue()
                        * 1000;
        connectionConfig.loginTimeout =
                TimeoutConfig.loginTimeout
                        .getValue()
                        * 1000;
        connectionConfig.subscribeTimeout =
                TimeoutConfig.subscribeTimeout
                        .getValue()
                        * 1000;
        connectionConfig.readTimeout = 120;
        // Runs each time the library asks for an address and reads the current host list then, so
        // hosts saved later by applyOptions are used. With no hosts it returns null.
        connectionConfig.addressSupplier = () -> {
            List<Endpoint> hosts = ConnectionHostManager.getHosts();
            if (hosts == null || hosts.size() < 1) {
                return null;
            }
            // The counter is incremented before use. With 3 hosts the picks go 1, 2, 0, 1, so the
            // first connection does not start at index 0.
            int idx = roundRobinIndex.incrementAndGet() % hosts.size();
            return hosts.get(idx);
        };
        // If no provider was set on the builder, this is the default one, which throws when it is
        // called.
        connectionConfig.rawJsonSupplier = builder.getTokenProvider();
        connectionConfig.logger = builder.getLogger();

        ConnectionManager.getInstance().initialize(appContext, connectionConfig);
    }

    /**
     * 向调用链路中添加对应的事件
     *
     * @param event           Subscriber topicString
     * @param subType         Subscriber data
     * @param onMsgListener   Subscriber onMsgListener
     */
    public void subscribe(String event, String subType, MsgListener onMsgListener) {
        MsgCenter.getInstance().subscribe(event, subType, onMsgListener);
    }

    /**
     * 通过消息发送器发送请求，发送器按需创建
     */
    public void sendRequest(Request request) {
        // Created lazily on the first request and reused for all later requests.
        if (messageSender == null) {
            messageSender = new MessageSender();
        }
        messageSender.send(request);
    }

    /**
     * 用名称创建链接
     */
    public synchronized boolean addSubscriber(String route) {
        // An existing route returns false. A new subscriber is subscribed before it is put into the
        // map.
        Subscriber subscriber = subscribersByRoute.get(route);
        if (subscriber != null)
            return false;
        subscriber = new Subscriber(route);
        subscriber.subscribe();
        subscribersByRoute.put(route, subscriber);
        return true;
    }

    /**
     * 配置并应用库级参数：服务节点、备份Host、超时与重试等。
     */
    public void applyOptions(ConnectionOptions options) {
        // A null options object is ignored and leaves the current hosts and timeouts unchanged.
        if (options == null) return;
        // 更新主备Host
        ConnectionHostManager.saveHosts(options.serverNodes);
        HttpBackupManager.setBackupUris(options.hosts);
        // 超时与重试等
        TimeoutConfig.applyTimeouts(
                options.heartbeatInterval,
                options.connectTimeout,
                options.handshakeTimeout,
                options.loginTimeout,
                options.subscribeTimeout,
                options.backupConnectTimeout,
                options.backupReadTimeout);
    }

    /**
     * 获取链接管理器
     */
    public ConnectionHolder getManager() {
        if (connectionManager == null)
            connectionManager = new ConnectionHolder();
        return connectionManager;
    }

    /**
     * Plain holder that callers fill in and pass to applyOptions; the timeout fields are passed to
     * TimeoutConfig.applyTimeouts, with the heartbeat interval first.
     */
    public static class ConnectionOptions {

        public List<Endpoint> serverNodes;
        public String[] hosts;
        public int backupReadTimeout;
        public int heartbeatInterval;
        public int connectTimeout;
        public int backupConnectTimeout;
        public int handshakeTimeout;
        public int loginTimeout;
        public int subscribeTimeout;
    }

    /**
     * 连接构建器
     */
    public class ConnectionBuilder {

        public ConnectionFacade owner;
        public Logger2 logger = Logger2.NO_OP;
        public UInt32 appSession;
        /**
         * The default provider throws IllegalStateException when it is called, so setTokenProvider
         * has to supply a real one.
         */
        public Supplier<JSONObject> tokenProvider = new Supplier<JSONObject>() {
            @Override
            public JSONObject get() {
                throw new IllegalStateException("配置原子参数~，需要自行实现");
            }
        };
        /**
         * The factory reads useStandardHandlers and extraHandlers each time a connection is
         * created, so builder changes made after connect() affect later connections.
         */
        public ConnectionFactory connectionFactory = new ConnectionFactory() {
            @Override
            public BaseConnection createConnection(UInt64 connectionId) {
                BaseConnection connection = new HandshakeChannel(connectionId);
                // true selects ParallelConnectStrategy, while the default false selects
                // SimpleConnectStrategy.
                connection.setConnectStrategy(useStandardHandlers
                        ? new ParallelConnectStrategy()
                        : new SimpleConnectStrategy());
                // 通用接收器
                connection.addListener(new ChannelMonitor("Connection"));
                // push ack
                PushAckManager handler = PushAckManager.getInstance();
                handler.setPushSender(connection);
                connection.addListener(handler);
                // 额外接收器
                if (extraHandlers != null) {
                    for (ConnectionListener listener : extraHandlers) {
                        connection.addListener(listener);
                    }
                }
                return connection;
            }
        };
        public boolean useStandardHandlers = false;
        public List<ConnectionListener> extraHandlers = null;

        public ConnectionBuilder(ConnectionFacade owner) {
            this.owner = owner;
        }

        public Logger2 getLogger() {
            return logger;
        }

        public void connect(Application app) {
            owner.initSession(app, this);
        }

        public ConnectionBuilder addHandler(ConnectionListener handler) {
            // The list is created on first add. Because it is copy-on-write, iteration in
            // createConnection does not conflict with handlers added at the same time.
            if (extraHandlers == null)
                extraHandlers = new CopyOnWriteArrayList<>();
            extraHandlers.add(handler);
            return this;
        }

        public UInt32 getAppSession() {
            return appSession;
        }

        public ConnectionBuilder setTokenProvider(Supplier<JSONObject> tokenProvider) {
            this.tokenProvider = tokenProvider;
            return this;
        }

        public Supplier<JSONObject> getTokenProvider() {
            return tokenProvider;
        }

        public ConnectionBuilder setLogger(Logger2 logger) {
            this.logger = logger;
            return this;
        }

        public ConnectionBuilder setAppSession(UInt32 xSession) {
            this.appSession = xSession;
            return this;
        }

        public ConnectionFactory getConnectionFactory() {
            return connectionFactory;
        }
    }
}
