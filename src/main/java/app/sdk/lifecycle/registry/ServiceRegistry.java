/*
 * Process-wide singleton that maps a service class to the Provider producing its implementation.
 * It also reports whether the app is debuggable, using the context assigned to its public field.
 * Each class can be registered once; lookups match the exact class key and return null when
 * nothing is registered.
 */
package app.sdk.lifecycle.registry;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.wellara.core.framework.IKFrameworkException;

import app.sdk.lifecycle.provider.Provider;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务注册
 */
public final class ServiceRegistry {

    public static final ServiceRegistry instance = new ServiceRegistry();

    public Boolean debuggable = null;

    public Context context;

    public ServiceRegistry() {
        new ArrayList<>();
        new ConcurrentHashMap<>();
        new Stack<>();
    }

    public static ServiceRegistry getInstance() {
        return instance;
    }

    /**
     * 对外提供的服务
     */
    public volatile Map<Class<?>, Provider<?>> services = new ConcurrentHashMap<>();


    /**
     * @return true: 调试模式
     */
    public boolean isDebuggable() {
        // The flag is read from FLAG_DEBUGGABLE and cached. While the context or its
        // ApplicationInfo is null, the method returns false without caching, so a later call can
        // still compute it.
        if (debuggable == null && this.context != null) {
            final ApplicationInfo info = this.context.getApplicationInfo();
            if (info != null) {
                this.debuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        }
        return debuggable != null && debuggable;
    }

    public <S> S getService(Class<? extends S> clazz) {

        Provider<?> service = services.get(clazz);

        if (service == null) {
            return null;
        }

        return (S) service.getImpl();
    }

    /**
     * 注册
     *
     * @param clazz    接口
     * @param provider 提供方
     * @param <S>      接口
     */
    public <S> void registerService(Class<S> clazz, Provider<? extends S> provider) {
        // A second registration for the same class throws and leaves the first provider in place.
        if (services.containsKey(clazz)) throw new IKFrameworkException("clazz has been register with registerService");
        services.put(clazz, provider);
    }
}
