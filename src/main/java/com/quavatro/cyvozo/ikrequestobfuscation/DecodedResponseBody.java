/*
 * Wraps a response body whose payload arrives as a run of length-prefixed chunks and exposes the
 * decoded bytes instead. source() builds one buffered DecodedSource over the underlying body and
 * reuses it. Each chunk is a four-byte length followed by that many bytes. Those bytes are
 * URL-safe Base64-decoded and then passed through Utils.rc4 with the key. read hands out decoded
 * bytes up to the requested count and keeps any surplus in remainingBytes for the next call.
 */
package com.quavatro.cyvozo.ikrequestobfuscation;

import com.quavatro.cyvozo.logger.IKLog;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;
import okio.Timeout;

public class DecodedResponseBody extends ResponseBody {
    public static final int fourBytesLen = 4;
    public final ResponseBody body;
    public final byte[] key;

    /**
     * Cached so that repeated source() calls share one stream; without it, a second call would
     * read the body afresh.
     */
    public volatile BufferedSource sourceCache = null;

    public DecodedResponseBody(ResponseBody body, byte[] key) {
        this.body = body;
        this.key = key;
    }

    @Override
    public synchronized long contentLength() {
        // The decoded size is not known before reading, so -1 (unknown) is reported.
        return -1;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public synchronized BufferedSource source() {
        if (sourceCache != null) {
            return sourceCache;
        }

        sourceCache = Okio.buffer(new DecodedSource(body.source(), key));
        return sourceCache;
    }

    public static class DecodedSource implements Source {

        public final BufferedSource source;
        public final byte[] key;
        public final Base64.Decoder urlDecoder;

        public int offset;
        public byte[] remainingBytes;

        public DecodedSource(BufferedSource source, byte[] key) {
            this.source = source;
            this.key = key;
            urlDecoder = Base64.getUrlDecoder();
            remainingBytes = null;
            offset = 0;
        }

        private synchronized byte[] readChunk() throws IOException {
            try {
                // A zero or negative length prefix is treated as the end of the data.
                long len = Utils.longFrom(source.readByteArray(fourBytesLen), true);
                if (len <= 0) {
                    return new byte[0];
                }

                byte[] original = source.readByteArray(len);
                original = urlDecoder.decode(original);
                byte[] decoded = Utils.rc4(original, 0, key);
                return decoded;
            } catch (Exception e) {
                // An EOFException, from a stream ending before or inside a chunk, counts as end of
                // data; any other failure, such as bad Base64, is logged and rethrown as an
                // IOException.
                if (!(e instanceof EOFException)) {
                    IKLog.e(InKeRequestObfuscation.TAG, "read chunk failed: " + e);
                    throw new IOException(e);
                } else {
                    return new byte[0];
                }
            }
        }

        @Override
        public synchronized void close() throws IOException {
            source.close();
        }

        @Override
        public synchronized long read(Buffer sink, long byteCount) throws IOException {
            // A non-positive byteCount reports -1, as at end of stream.
            if (byteCount <= 0) {
                return -1;
            }
            int len = 0;
            int read = 0;
            // Leftover bytes from an earlier chunk are served before any new chunk is read.
            if (remainingBytes != null) {
                len = remainingBytes.length;
            }
            if (len > 0) {
                if (len <= byteCount) {
                    sink.write(remainingBytes);
                    read += len;
                    remainingBytes = null;
                } else {
                    // For example, with 10 leftover bytes and byteCount 4, four are written and
                    // the other six are kept.
                    int watermark = (int) byteCount;
                    sink.write(remainingBytes, 0, watermark);
                    remainingBytes = Arrays.copyOfRange(remainingBytes, watermark, remainingBytes.length);
                    read += byteCount;
                }
            }
            // Chunks are read until the running length reaches byteCount or an empty chunk signals
            // the end.
            while (len < byteCount) {
                byte[] chunk = readChunk();
                if (chunk.length <= 0) {
                    break;
                }
                len += chunk.length;
                if (len <= byteCount) {
                    sink.write(chunk);
                    read += chunk.length;
                } else {
                    // For example, with byteCount 8, len 5 and a 6-byte chunk, len becomes 11 and
                    // watermark is 6-(11-8)=3, so three bytes are written and three are kept.
                    int watermark = (int) (chunk.length - (len - byteCount));
                    sink.write(chunk, 0, watermark);
                    read += watermark;
                    remainingBytes = Arrays.copyOfRange(chunk, watermark, chunk.length);
                }
            }
            sink.flush();
            // offset accumulates the total number of bytes delivered across calls.
            offset += Math.max(read, 0);
            // Returns -1 when nothing was written, which ends the stream for the buffered reader.
            return read > 0 ? read : -1;
        }

        @Override
        public Timeout timeout() {
            return source.timeout();
        }
    }
}
