package app.sdk.init;

import android.app.Application;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Passed to RiskComponent.initComponents. RiskSdk.initWithDefaults fills every method from
 * RiskSdkDefaults.
 */
public interface RiskSdkConfig {

    /**
     * 当前应用程序
     * @return application
     */
    Application getApplication();

    /**
     * 接口地址
     * @return url
     */
    String getTokenUrl();

    /**
     * 调度器
     * @return scheduler
     */
    ScheduledExecutorService getScheduledExecutor();

    /**
     * 是否是调试模式
     *
     * @return true: enable
     */
    boolean isDebuggable();
}
