/*
 * Gzip-compresses a byte array in memory without letting an IOException escape: a failure is
 * logged as a warning and whatever bytes had already reached the buffer are returned.
 */
package com.quavatro.cyvozo.tracker.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class SafeGzip {

    /**
     * Gzip的安全封装, 出现异常时, 可返回已经被压缩好的数据
     */
    public static byte[] gzip(byte[] orign) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // 出现IOException时, 返回已写入的数据
        GZIPOutputStream gzipOs = null;
        try {
            gzipOs = new GZIPOutputStream(result);
            gzipOs.write(orign);
            gzipOs.flush();
        } catch (IOException e) {
            TrackerLogger.w("Gzip压缩出现问题: " + e);
        } finally {
            try {
                if (gzipOs != null) {
                    // close finishes the deflater and writes the gzip trailer, so the result is a
                    // complete gzip stream only when close succeeds. A failed close is ignored and
                    // the partial bytes are still returned.
                    gzipOs.close();
                }
            } catch (IOException ex) {
                /** 这里, 如果出错, 说明流本身已经出现了异常, 也不应该再有任何操作了, 故这里直接无视 **/
            }
        }
        return result.toByteArray();
    }
}
