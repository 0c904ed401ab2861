/*
 * Decompresses gzip data held in memory: gunzip wraps the bytes in a GZIPInputStream, pumps them
 * through copy into a byte array, and closes both streams afterwards.
 */
package app.codec.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class StreamUtil {

    /**
     * Unlike the silent version in AppUtils, a close failure here prints its stack trace but is
     * still not rethrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] gunzip(byte[] bytes) throws IOException {

        InputStream gzipStream = null;
        OutputStream outputStream = null;
        try {
            gzipStream = new GZIPInputStream(new ByteArrayInputStream(bytes));
            // The compressed length is only the starting capacity and the array grows past it; the
            // finally block closes both streams even when corrupt input throws.
            outputStream = new ByteArrayOutputStream(bytes.length);
            copy(gzipStream, outputStream);
            outputStream.flush();
            return ((ByteArrayOutputStream) outputStream).toByteArray();
        } finally {
            closeQuietly(outputStream);
            closeQuietly(gzipStream);
        }
    }

    public static void copy(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[2048];

        while (true) {
            // Reads up to 2048 bytes per pass until end of stream; neither stream is closed here.
            int n = input.read(buffer);
            if (n == -1) {
                return;
            }
            output.write(buffer, 0, n);
        }
    }
}
