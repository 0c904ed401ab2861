/*
 * Static no-op bodies behind AppLifecycleListener's default methods, each taking the listener as
 * its first argument. getPriority returns 0 and every other method does nothing, so a listener
 * gets these results unless it overrides the hook.
 */
package app.sdk.lifecycle.callback;

import android.app.Application;
import android.content.Context;

/**
 * {@link AppLifecycleListener} 的默认空实现
 */
public final class LifecycleCallbacksKt {

    public static short getPriority(AppLifecycleListener app) {
        return 0;
    }

    public static void attachBaseContext(AppLifecycleListener app, Context baseContext) {
    }


    public static void afterAppCreate(AppLifecycleListener app, Application application) {
    }

    public static void onAppForeground(AppLifecycleListener app) {

    }

    public static void onAppBackground(AppLifecycleListener app) {

    }

    public static void onFirstActivityCreate(AppLifecycleListener app) {

    }

    /**
     * 自定义回调事件
     */
    public static void onEvent(AppLifecycleListener app, String eventName, Object... args) {
    }
}
