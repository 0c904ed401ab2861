/*
 * Compresses and decompresses whole byte arrays in GZIP format through in-memory streams, copying
 * in 4096-byte chunks. Both methods let IOException propagate and close their streams in finally,
 * ignoring close failures.
 */
package app.pay.sdk.util.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// GZIP压缩/解压
public class GzipUtils {

    public static byte[] gzipCompress(byte[] buff) throws IOException {
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream bos = null;
        GZIPOutputStream out = null;
        try {
            bis = new ByteArrayInputStream(buff);
            bos = new ByteArrayOutputStream();
            out = new GZIPOutputStream(bos);
            byte[] blobs = new byte[4096];
            int i;
            while ((i = bis.read(blobs)) != -1)
                out.write(blobs, 0, i);
            out.flush();
            // finish writes the GZIP trailer. toByteArray must come after it, or the returned data
            // lacks the trailer.
            out.finish();

            return bos.toByteArray();
        } finally {
            try {
                if (bis != null) bis.close();
            } catch (Exception ignored) {
            }
            try {
                if (bos != null) bos.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {

            }
        }
    }


    public static byte[] gzipDecompress(byte[] buff) throws IOException {
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream bos = null;
        GZIPInputStream gzin = null;
        try {
            bis = new ByteArrayInputStream(buff);
            // The GZIP header is read here, so input that is not GZIP data, including an empty
            // array, throws IOException before the loop.
            gzin = new GZIPInputStream(bis);
            byte[] buf = new byte[4096];
            int num;
            bos = new ByteArrayOutputStream();
            // Reads to end of stream; a truncated or corrupt stream throws IOException from read.
            while ((num = gzin.read(buf, 0, 4096)) != -1) {
                bos.write(buf, 0, num);
            }
            bos.flush();

            return bos.toByteArray();
        } finally {
            try {
                if (bos != null) bos.close();
            } catch (Exception ignored) {
            }
            try {
                if (gzin != null) gzin.close();
            } catch (Exception ignored) {
            }
            try {
                if (bis != null) bis.close();
            } catch (Exception ignored) {
            }
        }
    }


}
