/*
 * Reports the free bytes for a directory, creating the directory first, for callers that decide
 * whether a file may be placed there.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 文件操作相关的辅助类
 */
public class FileUtils {

    /**
     * 返回可用存储空间，单位Byte
     * Android 8.0 增加了取真实可用存储空间的功能
     */
    public static long getUsableSpace(String path, Context context) {
        File destFile = new File(path);
        if (!destFile.exists()) {
            // If the directory cannot be created the result is 0, which any positive minimum
            // treats as too little space.
            boolean success = destFile.mkdirs();
            if (!success) {
                // 创建目录失败
                return 0;
            }
        }

        // On API 26 and above, the StorageManager figure for the volume holding the path is used.
        // An IOException from either call drops to File.getUsableSpace, as does an older device or
        // a null context.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (storageManager != null) {
                try {
                    UUID uuid = storageManager.getUuidForPath(destFile);
                    return storageManager.getAllocatableBytes(uuid);
                } catch (IOException e) {
                    // 降级处理
                }
            }
        }

        return destFile.getUsableSpace();
    }
}
