package com.quavatro.cyvozo.tracker.monitor.base;

/**
 * 监控器
 */
public interface Monitor {

    /** @return 是否处于监控状态 */
    boolean isWorking();

    /** 开始监控 */
    void startMonitor();

    /** 停止监控 */
    void stopMonitor();
}
