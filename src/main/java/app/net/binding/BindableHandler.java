/*
 * Holds at most one connection, set once through bind, and subclasses report errors through
 * onError.
 */
package app.net.binding;

import app.conn.session.BaseConnection;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 可绑定的处理程序
 */
public abstract class BindableHandler {

    public final AtomicReference<BaseConnection> holder = new AtomicReference<>(null);

    /**
     * 获取会话
     *
     * @return BaseConnection
     */
    public BaseConnection getChannel() {
        return holder.get();
    }

    /**
     * 绑定
     *
     * @param session BaseConnection
     */
    public void bind(BaseConnection session) {
        // Compare-and-set from null makes binding single-shot even under races: a second bind
        // throws, and getChannel returns null until the first bind.
        if (!holder.compareAndSet(null, session)) {
            throw new IllegalStateException("has initialized!");
        }
    }

    /**
     * 可绑定的错误
     *
     * @param errMsg 错误信息
     */
    public abstract void onError(String errMsg);
}
