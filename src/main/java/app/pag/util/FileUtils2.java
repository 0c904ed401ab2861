/*
 * Small file helpers. writeBuffer writes a ByteBuffer's remaining bytes into a file, replacing its
 * contents, through a single channel write call. close closes any Closeable and ignores null.
 */
package app.pag.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 文件 Utils
 */

public class FileUtils2 {

    /**
     * 写入文件
     *
     * @param file 目标文件
     * @param buffer Buffer
     * @return 是否成功
     */
    public static boolean writeBuffer(File file, ByteBuffer buffer) {
        FileChannel fileChannel = null;
        FileOutputStream fileOutputStream = null;
        try {
            // 创建输出流
            // 存入文件
            fileOutputStream = new FileOutputStream(file);
            fileChannel = fileOutputStream.getChannel();
            fileChannel.write(buffer); // 写入 ByteBuffer
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both resources are closed on every path. close ignores null, so a failure before the
            // channel exists is handled.
            close(fileOutputStream);
            close(fileChannel);
        }
        return true;
    }

    /**
     * 关闭 Closeable
     *
     * @param closeable Closeable
     */
    public static void close(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            // An IOException from close is printed and swallowed, so it never reaches the caller.
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
