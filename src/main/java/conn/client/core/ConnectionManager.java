/*
 * Keeps one process-wide ConnectionConfig behind the INSTANCE singleton and exposes it through
 * static getters. initialize validates and stores the config, and every getter then goes through
 * getConfig, which throws IllegalStateException until initialize has run. Getters backed by a
 * supplier or function also require that field to be set, and they invoke it on each call instead
 * of caching the result. Calling initialize again replaces the config, and later reads see the new
 * one.
 */
package conn.client.core;

import android.content.Context;

import java.util.function.Function;
import java.util.function.Supplier;

import app.net.endpoint.Endpoint;
import app.msg.crypto.KeyCipher;
import app.net.conn.core.handler.validate.ValidateMessage;
import app.codec.unsigned.UInt32;
import app.codec.unsigned.UInt64;
import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import app.codec.util.Logger2;
import app.conn.session.BaseConnection;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public class ConnectionManager {

    /**
     * Created when the class loads and shared by all callers whose config sets no
     * executorOverride.
     */
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public ConnectionConfig config;

    public static final ConnectionManager INSTANCE = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Checks run only here. With the defaults, readTimeout 200 is greater than heartbeatInterval 10, so
     * the state check passes. The context is checked but not kept.
     */
    public void initialize(Context app, ConnectionConfig config) {
        AppUtils.requireArgument(app != null);
        AppUtils.requireArgument(config.heartbeatInterval > 0);
        AppUtils.requireState(config.readTimeout > config.heartbeatInterval);
        this.config = config;
    }

    public static ConnectionConfig getConfig() {
        ConnectionConfig config = getInstance().config;
        if (config == null) {
            throw new IllegalStateException("还没有对长链接进行配置");
        }
        return config;
    }

    /**
     * Fails via requireStateMessage when rawJsonSupplier is unset; otherwise returns whatever the
     * supplier yields on this call.
     */
    static public JSONObject getRawJson() {
        Supplier<JSONObject> rawJsonSupplier = getConfig().rawJsonSupplier;
        AppUtils.requireStateMessage(rawJsonSupplier != null, "没有配置原子信息");

        return rawJsonSupplier.get();
    }

    // 服务器IP
    static public Endpoint getAddressSupplier() {
        Supplier<Endpoint> addressSupplier = getConfig().addressSupplier;
        AppUtils.requireStateMessage(addressSupplier != null, "没有配置ip");

        return addressSupplier.get();
    }

    // RSA
    static public KeyCipher getRsaManager() {
        KeyCipher rsaManager = getConfig().rsaManager;
        AppUtils.requireStateMessage(rsaManager != null, "rsaManager == null");

        return rsaManager;
    }


    // 身份校验sign
    static public String signRequest(ValidateMessage msg) {
        Function<ValidateMessage, String> signVerifier = getConfig().signVerifier;
        AppUtils.requireStateMessage(signVerifier != null, "没有配置身份校验sign");

        return signVerifier.apply(msg);
    }

    public static Logger2 getLogger() {
        return getConfig().logger;
    }

    static public UInt32 getAppSession() {
        return getConfig().appSession;
    }

    /**
     * The override wins when it is set; otherwise the shared static executor is returned, so both
     * paths give a non-null executor.
     */
    static public ScheduledExecutorService getExecutor() {
        ScheduledExecutorService override = getConfig().executorOverride;
        if (override == null) {
            return executor;
        }

        return override;
    }

    static public int getLoginTimeout() {
        return getConfig().loginTimeout;
    }

    static public int getSubscribeTimeout() {
        return getConfig().subscribeTimeout;
    }

    static public boolean isStrictParsing() {
        return getConfig().strictParsing;
    }

    static public int getHandshakeTimeout() {
        return getConfig().handshakeTimeout;
    }

    static public int getReadTimeout() {
        return getConfig().readTimeout;
    }

    static public int getHeartbeatInterval() {
        return getConfig().heartbeatInterval;
    }

    static public int getConnectTimeout() {
        return getConfig().connectTimeout;
    }

    /**
     * Logs the uid, then hands it to the configured factory; with DEFAULT_FACTORY the result is a
     * HandshakeChannel carrying a ChannelMonitor.
     */
    static public BaseConnection createConnection(UInt64 uid) {
        LogFacade.info(ConnectionManager.class.getSimpleName(), "createUa() called with: uid = [" + uid + "]");
        return getConfig().connectionFactory.createConnection(uid);
    }

}
