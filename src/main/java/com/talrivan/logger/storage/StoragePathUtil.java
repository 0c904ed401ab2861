/*
 * Turns a byte count into a one-decimal K, M or G string, and totals the byte sizes of the files
 * in one directory.
 */
package com.talrivan.logger.storage;

import java.io.File;
import java.util.Locale;

public final class StoragePathUtil {
    public static final double GB = 1024.0 * 1024.0 * 1024.0;
    public static final double MB = 1024.0 * 1024.0;
    public static final double KB = 1024;

    public static String fileSizeStr(long fileSize) {
        // Steps are 1024 apart and Locale.UK keeps a dot as the decimal mark; 1536 bytes gives
        // "1.5K", while anything under 1024 bytes, zero included, gives an empty string.
        if (fileSize < KB) {
            return "";
        } else if (fileSize < MB) {
            return String.format(Locale.UK, "%.1f", fileSize / KB) + "K";
        } else if (fileSize < GB) {
            return String.format(Locale.UK, "%.1f", fileSize / MB) + "M";
        } else {
            return String.format(Locale.UK, "%.1f", fileSize / GB) + "G";
        }
    }

    // Sums only the files directly inside the directory, not subdirectories
    public static long getFileSize(File directory) {
        long size = 0;
        if (directory != null && directory.isDirectory()) {
            File[] list = directory.listFiles();
            if (list != null && list.length > 0) {
                for (File diretoryExternalFile : list) {
                    size += diretoryExternalFile.length();
                }
            }
        }
        return size;
    }

}
