/*
 * Logs memory pressure reported by the system. onTrimMemory and onLowMemory pass a description to
 * log, which records that text and then a line of Java heap figures from Runtime, in megabytes.
 */
package com.talrivan.cupid;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.quavatro.cyvozo.logger.recorder.IKLogRecorder;

/**
 * 监听内存
 */
public class MemoryObserver implements ComponentCallbacks2 {
    /**
     * Public and mutable; every log line in this class is written under its current value.
     */
    public String tag = "MemoryObserver";

    /**
     * 日志打印
     */
    private void log(String tag, String string) {
        try {
            IKLogRecorder.i(tag, string);
            // Bytes are divided by 1024 * 1024 to give megabytes, so a totalMemory of 50331648
            // logs as 48.0. maxMemory is reported as the total, totalMemory as currently allocated
            // and freeMemory as the unused part of that allocation.
            float nativeMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
            float nativeMemoryFree = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
            IKLogRecorder.i(tag, "App占用总内存：" + (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024)) + "，当前分配内存：" + nativeMemory + "M, 剩余内存:" + nativeMemoryFree + "M");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Only the seven listed levels are logged; any other level reaches default and is ignored.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                log(tag, "TRIM_MEMORY_RUNNING_MODERATE:应用在前台，系统已经处于低内存状态，并且开始杀死LRU缓存里的进程");
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                log(tag, "TRIM_MEMORY_RUNNING_LOW：应用正在运行，但系统处于内存更低的状态，已经影响到你的app体验");
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                log(tag, "TRIM_MEMORY_RUNNING_CRITICAL：应用还在运行,内存处于极低状态,高优先级保持的应用也存在被杀的风险");
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                log(tag, "TRIM_MEMORY_UI_HIDDEN:即用户点击了Home键或者Back键导致应用的UI界面不可见");
                break;
            case TRIM_MEMORY_BACKGROUND:
                log(tag, "TRIM_MEMORY_BACKGROUND:内存不足，并且该进程是后台进程。");
                break;
            case TRIM_MEMORY_MODERATE:
                log(tag, "TRIM_MEMORY_MODERATE:内存不足，并且该进程在后台进程列表的中部");
                break;
            case TRIM_MEMORY_COMPLETE:
                log(tag, "TRIM_MEMORY_COMPLETE:内存不足，并且该进程在后台进程列表最后一个，马上就要被清理");
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {
        log(tag, "onLowMemory: 应用处于后台，进程将要被杀死");
    }


}
