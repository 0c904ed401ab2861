/*
 * Tracks whether upload results are being watched and whether the latest send succeeded.
 * startMonitor registers this object as a global callback on each non-null SendStrategy. After
 * that, onSuccess and onFailure set the recent-success flag, and stopMonitor unregisters the
 * callback again. Both flags are atomic, so reads and writes from different threads see consistent
 * values.
 */
package com.quavatro.cyvozo.tracker.monitor;

import com.quavatro.cyvozo.tracker.monitor.base.Monitor;
import com.quavatro.cyvozo.tracker.send.base.SendCallback;
import com.quavatro.cyvozo.tracker.send.base.SendStrategy;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 发送监听器，以下列参数作为监控条件:
 * <ul>
 * <li>是否工作中</li>
 * <li>最近的发送结果</li>
 * </ul>
 * 以接口回调得到发送结果
 * @see SendCallback
 */
public class SendMonitor implements SendCallback, Monitor {

    public final AtomicBoolean mWorkingFlag = new AtomicBoolean(false);
    /**
     * Starts false, so hasRecentSuccess reports false until the first successful send; onRetry
     * leaves the flag unchanged.
     */
    public final AtomicBoolean mRecentSuccessFlag = new AtomicBoolean(false);

    public final SendStrategy[] mSendStrategies;

    public SendMonitor(SendStrategy[] sendStrategies) {
        mSendStrategies = sendStrategies;
    }

    /** @return 判断监控器最近发送接口是否成功 */
    public boolean hasRecentSuccess() {
        return mRecentSuccessFlag.get();
    }

    /** @return 判断监控器是否正在运行 */
    @Override
    public boolean isWorking() {
        return mWorkingFlag.get();
    }

    /** 上传成功 */
    @Override
    public void onSuccess() {
        mRecentSuccessFlag.set(true);
    }

    /** 上传失败 */
    @Override
    public void onFailure(String errorInfo) {
        mRecentSuccessFlag.set(false);
    }

    /** 上传再次尝试 */
    @Override
    public void onRetry(String info) {
        
    }

    /**
     * 开始监控上传状态
     */
    @Override
    public void startMonitor() {
        // compareAndSet makes starting idempotent: a second call while already working registers
        // nothing, so this method never adds the callback twice.
        if (mWorkingFlag.compareAndSet(false, true)) {
            for (SendStrategy sendStrategy : mSendStrategies) {
                if (sendStrategy != null) {
                    sendStrategy.registerGlobalSendCallback(this);
                }
            }
        }
    }

    /**
     * 停止监控上传状态
     */
    @Override
    public void stopMonitor() {
        // Unregisters only while working, so a stop without a prior start, or a repeated stop,
        // does nothing. mSendStrategies must be non-null, or this loop and the one in startMonitor
        // throw.
        if (mWorkingFlag.compareAndSet(true, false)) {
            for (SendStrategy sendStrategy : mSendStrategies) {
                if (sendStrategy != null) {
                    sendStrategy.unregisterGlobalSendCallback(this);
                }
            }
        }
    }
}
