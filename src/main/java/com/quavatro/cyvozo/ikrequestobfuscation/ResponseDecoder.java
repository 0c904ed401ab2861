/*
 * Undoes response encoding. It reads the first four body bytes as an ASCII head and derives an MD5
 * key from the head plus the shared salt. It then hands the body and the key to
 * DecodedResponseBody, while responses without a body pass through as they are.
 */
package com.quavatro.cyvozo.ikrequestobfuscation;

import com.quavatro.cyvozo.logger.IKLog;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.nio.charset.Charset;

public class ResponseDecoder {

    public static final int fourBytesLen = 4;

    public Response decode(Response oldResponse) throws IOException {
        ResponseBody oldResBody = oldResponse.body();
        if (oldResBody == null) {
            return oldResponse;
        }

        Response.Builder resBuilder = oldResponse.newBuilder();
        resBuilder.body(decodeBody(oldResBody));

        return resBuilder.build();
    }

    public ResponseBody decodeBody(ResponseBody originBody) throws IOException {
        // Reading these four bytes consumes them from the source, so the wrapper sees only the
        // bytes after them. A body shorter than four bytes makes okio throw EOFException.
        byte[] fourBytes = originBody.source().readByteArray(fourBytesLen);
        String head = new String(fourBytes, Charset.forName("US-ASCII"));
        IKLog.i(InKeRequestObfuscation.TAG, "response body head = " + head);

        byte[] key = Utils.md5(head + InKeRequestObfuscation.salt);
        return new DecodedResponseBody(originBody, key);
    }
}
