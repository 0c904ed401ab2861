package com.quavatro.cyvozo.base.utils.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of whole byte arrays.
 */
public class GZipUtils {

    public static byte[] gzip(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            // Only an in-memory stream is written, so this is not expected.
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
