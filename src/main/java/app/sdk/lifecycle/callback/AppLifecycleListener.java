/*
 * Application lifecycle callback contract in which only beforeAppCreate must be implemented. Every
 * other method defaults to a LifecycleCallbacksKt helper that does nothing or, for getPriority,
 * returns 0. Implementers override just the hooks they need.
 */
package app.sdk.lifecycle.callback;

import android.app.Application;
import android.content.Context;

/**
 * 自定义application生命周期回调
 */
public interface AppLifecycleListener {
    void beforeAppCreate(Application application);

    default void afterAppCreate(Application application) {
        LifecycleCallbacksKt.afterAppCreate(this, application);
    }

    /**
     * 应用进入前台
     */
    default void onAppForeground() {
        LifecycleCallbacksKt.onAppForeground(this);
    }

    /**
     * 应用退到后台
     */
    default void onAppBackground() {
        LifecycleCallbacksKt.onAppBackground(this);
    }

    default void onFirstActivityCreate() {
        LifecycleCallbacksKt.onFirstActivityCreate(this);
    }

    /**
     * Runs from the application's attachBaseContext, before any onCreate.
     */
    default void attachBaseContext(Context baseContext) {
        LifecycleCallbacksKt.attachBaseContext(this, baseContext);
    }

    /**
     * Components with a higher priority are attached and installed first.
     */
    default short getPriority() {
        return LifecycleCallbacksKt.getPriority(this);
    }

    /**
     * 自定义回调事件
     */
    default void onEvent(String eventName, Object... args) {
        // The varargs reach the static helper as one array, and it ignores them unless this method
        // is overridden.
        LifecycleCallbacksKt.onEvent(this, eventName, args);
    }
}
