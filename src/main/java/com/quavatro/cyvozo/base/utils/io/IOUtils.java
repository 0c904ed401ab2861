package com.quavatro.cyvozo.base.utils.io;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class IOUtils {

    /**
     * Closes the given resource (stream, reader, Cursor...), ignoring null and any error while
     * closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
