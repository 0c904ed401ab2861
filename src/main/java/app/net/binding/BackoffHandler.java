/*
 * Reconnects a bound connection after errors, with attempts spaced by a BackoffTimer. Binding
 * registers this handler as a listener, errors schedule throttled reconnects on the
 * ConnectionManager executor, and success or shutdown resets the delay.
 */
package app.net.binding;

import conn.client.core.ConnectionManager;
import conn.client.core.channel.ConnectionListener;
import app.net.endpoint.Endpoint;
import conn.client.core.channel.timer.BackoffTimer;
import app.conn.session.BaseConnection;

/**
 * 连接监听器
 */
public class BackoffHandler extends BindableHandler implements ConnectionListener {

    public final BackoffTimer controller;

    /**
     * 构造器
     *
     * @param backoffBase          延迟基数
     * @param backoffMultiplies    延迟倍数
     * @param maxBackoffMillSecond 延迟毫秒
     */
    public BackoffHandler(int backoffBase, float backoffMultiplies, int maxBackoffMillSecond) {
        controller = new BackoffTimer(backoffBase, backoffMultiplies, maxBackoffMillSecond);
    }

    @Override
    public void onError(String errMsg) {
        // The reconnect call carries the error text to connect and is run through the timer's
        // throttling.
        controller.runThrottled(ConnectionManager.getExecutor(), () -> getChannel().connect(errMsg));
    }

    @Override
    public void bind(BaseConnection session) {
        super.bind(session);
        // Without this registration, no error, success or shutdown callback would reach the timer.
        session.addListener(this);
    }

    @Override
    public void onConnectSuccess(Endpoint endpoint, long channelId) {
        controller.reset();
    }

    @Override
    public void onShutdown() {
        controller.reset();
        // Shutdown also cancels any pending reconnect, so none runs after close.
        controller.cancelPending();
    }
}
