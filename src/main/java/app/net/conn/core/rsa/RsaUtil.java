/*
 * Static helpers for RSA public keys. decodeText restores key text by undoing a ten-letter
 * alphabet shift, parsePublicKey turns Base64 DER text into a PublicKey, and encryptWithPublicKey
 * encrypts with RSA/ECB/PKCS1Padding. Failures in encryptWithPublicKey and decodeText are printed
 * and turned into null or an empty string. parsePublicKey rethrows algorithm, key-spec and null
 * errors as plain Exceptions with a short message.
 */
package app.net.conn.core.rsa;

import java.io.UnsupportedEncodingException;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    //按字母表轮转10位，isEncode为false时反向还原
    public static String rotate(String str, boolean isEncode) {
        // 输出字符串
        String out = "";
        // ZERO is 0, so every offset and the substring call leave lengths and positions unchanged;
        // the result has exactly one rotated char per input char.
        final int ZERO = 0;
        // 输入的char数组
        char[] in = str.toCharArray();
        int len = in.length;
        // 输出的char数组
        char[] out2 = new char[ZERO + len];
        char tempc;
        for (int i = 0; i < len; i++) {
            tempc = rotateChar(in[i], isEncode);
            out2[i + ZERO] = tempc;
        }
        out = String.valueOf(out2).substring(0, ZERO + len);
        return out;
    }


    public static byte[] encryptWithPublicKey(byte[] bytes, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // doFinal encrypts a single block, so input longer than the key allows with PKCS#1
            // v1.5 padding (key size in bytes minus 11, e.g. 245 bytes for a 2048-bit key) throws,
            // and null is returned.
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String decodeText(String text, byte[] bytes1) {
        try {
            String str = new String(text.getBytes("UTF-8"));
            // 反向轮转还原出公钥文本
            return rotate(str, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }


    //解码公钥
    public static PublicKey parsePublicKey(String publicKey) throws Exception {
        try {
            // Flag 0 is Base64.DEFAULT; malformed Base64 raises IllegalArgumentException, which
            // none of the catches below handles, so it propagates unchanged.
            byte[] der = Base64.decode(publicKey, 0);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }

    public static char rotateChar(char ch, boolean isEn) {
        int n = 10;
        if (!isEn) {
            n = -10;
        }
        char tempc;
        if (ch >= 'a' && ch <= 'z') {
            // Adding 26 before the modulo keeps the shift of -10 non-negative: decoding 'c' gives
            // (2-10+26)%26=18, 's', and encoding 's' gives (18+10+26)%26=2, 'c' again. Digits,
            // '+', '/' and '=' fall to the else branch, so Base64 padding and symbols pass through
            // unchanged.
            tempc = (char) ((ch - 'a' + n + 26) % 26 + 'a');
        } else if (ch >= 'A' && ch <= 'Z') {
            tempc = (char) ((ch - 'A' + n + 26) % 26 + 'A');
        } else {
            tempc = ch;
        }
        return tempc;
    }


}
