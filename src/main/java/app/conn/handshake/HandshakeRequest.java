/*
 * Builds the client's handshake message and writes it out as a clear header of version and client
 * id, followed by an RSA-encrypted body. The body holds a length-prefixed signature and a
 * length-prefixed random nonce. The constructor fills every field from the RSA key held at that
 * moment and the given user id, so writeTo only serializes what the constructor already prepared.
 */
package app.conn.handshake;

import conn.client.core.ConnectionManager;
import app.codec.unsigned.UInt64;
import app.codec.unsigned.UInt8;
import app.codec.util.AppUtils;

import com.wellara.conn.core.uint.UInt16;

import java.nio.charset.Charset;
import java.util.Locale;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

public class HandshakeRequest {

    /**
     * Version is 1 unless a caller reassigns the public field before writeTo.
     */
    public static final UInt16 defaultVersion = UInt16.fromInt(1);
    public static final Charset charset = Charset.forName("utf-8");

    public UInt16 version = defaultVersion;
    public UInt8 clientId;
    public UInt16 signatureLength;
    public byte[] signatureBytes;
    public UInt16 nonceLength;
    public byte[] nonceBytes;
    public String nonce;


    /**
     * The client id comes from the key the RSA manager holds now, so replacing that key later does
     * not change an already built request; both length fields count UTF-8 bytes, not characters.
     */
    public HandshakeRequest(UInt64 uid) {
        this.clientId = UInt8.of(ConnectionManager.getRsaManager().getKey().publicId);
        this.nonce = AppUtils.randomString(8);
        this.nonceBytes = nonce.getBytes(charset);
        this.nonceLength = UInt16.fromInt(nonceBytes.length);

        String sign = sign(uid.value);
        this.signatureBytes = sign.getBytes(charset);
        this.signatureLength = UInt16.fromInt(signatureBytes.length);
    }


    public static String sign(long uid) {
        String sum = uid + "::" + "YOUR_SIGN_SALT";
        // Lowercasing with the ENGLISH locale keeps the hex digest the same whatever the device
        // locale is.
        return AppUtils.md5Hex(sum).toLowerCase(Locale.ENGLISH);
    }


    public void writeTo(ByteBuf buffer) {
        version.writeTo(buffer);
        clientId.write(buffer);

        //body部分
        ByteBuf body = Unpooled.buffer(2 + 2 + signatureBytes.length + nonceBytes.length);
        // The body is sized exactly: two 2-byte length fields plus both payloads, so a 32-byte
        // signature and an 8-byte nonce give 2 + 32 + 2 + 8 = 44 bytes.
        try {
            signatureLength.writeTo(body);
            body.writeBytes(signatureBytes);

            nonceLength.writeTo(body);
            body.writeBytes(nonceBytes);

            // Only these body bytes go through RSA encryption; the version and client id written
            // earlier stay in clear in the output buffer.
            byte[] bodyBytes = new byte[body.readableBytes()];
            body.readBytes(bodyBytes);

            //使用RSA公钥加密body部分
            buffer.writeBytes(ConnectionManager.getRsaManager().encrypt(bodyBytes));
        } finally {
            body.release();
            ReferenceCountUtil.safeRelease(body);
        }
    }
}
