/*
 * Encrypts with RSA using a Base64-encoded X.509 public key and PKCS#1 v1.5 padding. getPublicKey
 * decodes the key through Base64Codec. encryptRsa encrypts a string's UTF-8 bytes chunk by chunk
 * and concatenates the results.
 */
package app.pay.sdk.util.crypto;

import app.pay.util.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;


public class RsaCipher
{

    public static byte[] encryptRsa(String code, String publicKey) {
        byte[] cipher = null;
        ByteArrayOutputStream writer = null;
        try {
            PublicKey key = getPublicKey("RSA", publicKey);
            Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cp.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = code.getBytes("UTF-8");
            int blockSize = cp.getBlockSize();
            writer = new ByteArrayOutputStream();
            // Each chunk of at most blockSize bytes gets its own doFinal. With a blockSize of 100,
            // 250 bytes go as chunks of 100, 100 and 50.
            for (int i = 0; i < data.length; i += blockSize) {
                writer.write(cp.doFinal(data, i, data.length - i < blockSize ?
                        data.length - i : blockSize));
            }
            cipher = writer.toByteArray();
        } catch (Exception exception) {
            // Any failure is logged and null is returned.
            SdkLogger.logThrowable(exception);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    SdkLogger.logThrowable(e);
                }
            }
        }
        return cipher;
    }

    public static PublicKey getPublicKey(String alg, String key) throws NoSuchAlgorithmException, Exception {
        // Malformed Base64 makes decode return null, and building the key spec from null then
        // throws.
        byte[] encodedKey = Base64Codec.decode(key);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
        return KeyFactory.getInstance(alg).generatePublic(keySpec);
    }
}
