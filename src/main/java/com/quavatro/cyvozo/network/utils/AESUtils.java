/*
 * Encrypts and decrypts strings as Base64 text: RSA public-key encryption with PKCS#1 padding, and
 * AES-CBC encryption and decryption that use a 16-character password as both key and IV. It also
 * builds a numeric id from a random UUID. The methods share no state and each call builds its own
 * Cipher, so encryptAES and decryptAES are inverses when given the same password.
 */
package com.quavatro.cyvozo.network.utils;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    public static final String TAG = "AESUtils";
    public static final String CHARSET = "UTF-8";
    public static final String RSA_ALGORITHM = "RSA";

    /**
     * RSA加密
     *
     * @param content
     * @param key     公钥
     * @return
     * @throws Exception
     */
    public static String encryptRSA(String content, String key) throws Exception {
        // The key is the Base64 text of an X.509-encoded RSA public key, and a malformed key
        // throws from generatePublic.
        byte[] keyBytes = Base64Utils.decode(key);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        byte[] src = content.getBytes(CHARSET);
        // PKCS#1 padding caps the input at the key size in bytes minus 11, so a 2048-bit key
        // accepts at most 245 UTF-8 bytes, and longer content makes doFinal throw.
        byte[] resBytes = cipher.doFinal(src);

        return Base64Utils.encodeToString(resBytes);
    }

    /**
     * AES解密
     *
     * @param content
     * @param password
     * @return
     * @throws Exception
     */
    public static String decryptAES(final String content, final String password) throws Exception {
        try {
            // 判断Key是否正确
            if (password == null || password.length() != 16) {
                // A 16-character password gives a 16-byte AES-128 key when its characters are
                // ASCII.
                return null;
            }
            SecretKeySpec key = new SecretKeySpec(
                    password.getBytes(CHARSET), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is the password's own bytes, so encryptAES must build it the same way for
            // decryption to match.
            byte[] iv = password.getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            byte[] result = cipher.doFinal(Base64Utils.decode(content));

            return new String(result);
        } catch (Exception ex) {
            // 解密失败时返回 null
        }
        // Any failure, such as bad Base64, a wrong password or a padding error, is caught and
        // returns null, just like an invalid password.
        return null;
    }

    /**
     * AES加密
     *
     * @param content
     * @param password
     * @return
     * @throws Exception
     */
    public static String encryptAES(final String content, final String password) throws Exception {
        // 判断Key是否正确
        if (password == null || password.length() != 16) {
            return null;
        }
        SecretKeySpec key = new SecretKeySpec(
                password.getBytes(CHARSET), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = password.getBytes();
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
        byte[] result = cipher.doFinal(content.getBytes());

        return Base64Utils.encodeToString(result);
    }

    /**
     * 获取固定长度的id，根据UUID来生成
     * @return
     */
    public static String getAccountIdByUUId() {
        UUID uuid = UUID.randomUUID();
        // For example, a hash whose absolute value is 123456789 is padded to 15 digits and
        // prefixed, giving "1000000123456789", which is 16 characters.
        int seed = uuid.toString().hashCode();
        if (seed < 0) {
            seed = seed * -1;
        }
        return "1" + String.format(Locale.US, "%015d", seed);
    }

}
