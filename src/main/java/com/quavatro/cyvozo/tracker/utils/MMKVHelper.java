/*
 * Initialises the MMKV library once per process. It first loads the native code through ReLinker,
 * retries with the default loader if that throws, then registers a handler that discards corrupt
 * files and routes MMKV logs into IKLog by level. The method is static and synchronized and runs
 * only while MMKV.getRootDir() is null, so later calls skip both the initialisation and the
 * handler registration.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.content.Context;

import com.quavatro.cyvozo.logger.IKLog;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

import com.getkeepsafe.relinker.ReLinker;

public class MMKVHelper {

    /**
     * Returns true only for the call that performed initialisation and registered the handler; an
     * already initialised library, or a throw from registerHandler, gives false. The handler is
     * registered even when both initialize attempts failed, because those failures are only
     * logged.
     */
    public static synchronized boolean initMMKVIfNeed(Context context) {
        try {
            if (MMKV.getRootDir() == null) {
                try {
                    MMKV.initialize(context, new MMKV.LibLoader() {
                        @Override
                        public void loadLibrary(String libName) {
                            ReLinker.loadLibrary(context, libName);
                        }
                    });
                } catch (Throwable throwable) {
                    // 使用 ReLinker 加载失败则降级为 直接调用 认为本次加载失败 切换为直接调用 兼容
                    IKLog.i(String.format("使用ReLinker方式初始化MMKV失败, 将使用兼容方式进行初始化, e = %s", throwable));

                    try {
                        MMKV.initialize(context);
                    } catch (Throwable th) {
                        IKLog.e(String.format("MMKV初始化失败, e=%s", th));
                    }
                }

                MMKV.registerHandler(new MMKVHandler() {
                    @Override
                    public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapId) {
                        // Discarding on a CRC mismatch or a bad file length means a damaged file
                        // is dropped rather than partly restored, so the tracking data in it is
                        // lost.
                        return MMKVRecoverStrategic.OnErrorDiscard;
                    }

                    @Override
                    public MMKVRecoverStrategic onMMKVFileLengthError(String mmapId) {
                        return MMKVRecoverStrategic.OnErrorDiscard;
                    }

                    @Override
                    public boolean wantLogRedirecting() {
                        // Returning true makes MMKV deliver its log lines to mmkvLog below instead
                        // of writing them itself.
                        return true;
                    }

                    @Override
                    public void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message) {
                        // A null level is dropped, and levels outside the four mapped cases fall
                        // through the empty default and are not logged.
                        if (level == null) {
                            return;
                        }

                        String log = String.format("MMKV LOG:  file=%s, line=%s, func=%s, msg=%s", file, line, function, message);

                        switch (level) {
                            case LevelDebug:
                                IKLog.d(log);
                                break;
                            case LevelInfo:
                                IKLog.i(log);
                                break;
                            case LevelWarning:
                                IKLog.w(log);
                                break;
                            case LevelError:
                                IKLog.e(log);
                                break;
                            default:
                        }
                    }
                });

                return true;
            }
        } catch (Throwable throwable) {
            TrackerLogger.e("mmkv init failed: " + throwable);
        }

        return false;
    }
}
