package app.sdk.lifecycle.callback;

import android.app.Application;

/**
 * 自定义application生命周期回调
 */
public interface AppLifecycleListener {
    /**
     * LifecycleCallbacksKt has no default for this method, so each implementation must supply it.
     */
    void beforeAppCreate(Application application);

    void afterAppCreate(Application application);

    /**
     * 应用进入前台
     */
    void onAppForeground();

    /**
     * 应用退到后台
     */
    void onAppBackground();

    void onFirstActivityCreate();
}
