/*
 * Request body wrapper that writes a four-character random lowercase head followed by the original
 * body, run through Utils.rc4 and then URL-safe Base64. The key is derived on each write from
 * Utils.md5 of the head plus the shared salt. The head therefore travels in clear and, together
 * with the salt, is what rebuilds the key. contentLength predicts the output size from the wrapped
 * body's length.
 */
package com.quavatro.cyvozo.ikrequestobfuscation;

import com.quavatro.cyvozo.logger.IKLog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Base64;

import okio.Buffer;
import okio.BufferedSink;

public class EncodedRequestBody extends RequestBody {
    public final Base64.Encoder base64Encoder;
    public static final long headLen = 4L;
    public final RequestBody requestBody;

    public EncodedRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        base64Encoder = Base64.getUrlEncoder();
    }

    private byte[] encodeChunk(byte[] original, byte[] key) {
        // An empty body writes nothing after the head, which agrees with a contentLength of 4 for
        // a zero-length body.
        if (original.length <= 0) {
            return new byte[0];
        }
        byte[] rc4Original = Utils.rc4(original, 0, key);
        return base64Encoder.encode(rc4Original);
    }

    private Buffer readOriginalData() throws IOException {
        Buffer originalData = new Buffer();
        this.requestBody.writeTo(originalData);
        originalData.flush();
        return originalData;
    }

    @Override
    public long contentLength() throws IOException {
        long originalLen = this.requestBody.contentLength();
        if (originalLen < 0) {
            return -1;
        }
        // Base64 with padding emits 4 characters per started group of 3 bytes. For example, 10
        // original bytes give 4 + ((10 + 2) / 3) * 4 = 4 + 16 = 20. An unknown original length
        // stays -1.
        return headLen + ((originalLen + 3 - 1) / 3) * 4;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The whole original body is buffered in memory before anything is written.
        Buffer originalData = readOriginalData();

        // A new head, and so a new key, is made on every writeTo, so writing the same body twice
        // produces different bytes.
        String head = Utils.genRandomLowerString((int) headLen);
        sink.write(head.getBytes(Charset.forName("utf-8")));
        IKLog.i(InKeRequestObfuscation.TAG, String.format("request body head: %s", head));

        byte[] key = Utils.md5(head + InKeRequestObfuscation.salt);
        sink.write(encodeChunk(originalData.readByteArray(), key));
    }
}
