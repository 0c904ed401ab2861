/*
 * Encrypts and decrypts with Triple-DES in CBC mode, keyed by the key string's bytes, with an IV
 * that IvGenerator builds from the seed; the string methods wrap the byte methods with Base64.
 * Every failure comes back as null, and a round trip needs the same key and seed on both sides.
 */
package app.pay.sdk.util.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher
{
    public static String TRANSFORMATION = "DESede/CBC/PKCS5Padding";   //DESede算法/CBC加密模式/PKCS5Padding填充方式

    /**
     * 加密方法
     *
     * @param key 秘钥
     * @param con 待加密的byte数组
     * @return 加密后byte码
     */
    public static byte[] encryptBytes(String key, byte[] con, String seed)
    {
        byte[] bt = null;
        // 生成iv
        try
        {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is built from the seed and cipher here, not stored with the output, so
            // decryption must rebuild it from the same seed.
            byte[] iv = IvGenerator.generateIv(cipher, seed);
            // 使用CBC模式，需要一个向量iv
            IvParameterSpec pp = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, pp);
            // PKCS5 pads to whole 8-byte blocks: 5 bytes of input give 8 bytes out, and 8 bytes
            // give 16.
            bt = cipher.doFinal(con);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bt;
    }

    /**
     * 解密方法
     *
     * @param key 秘钥
     * @param con 加密string的byte码
     * @return 解密后byte码
     */
    public static byte[] decryptBytes(String key, byte[] con, String seed)
    {
        byte[] original = null;
        Cipher cipher;
        try
        {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "DESede");
            cipher = Cipher.getInstance(TRANSFORMATION);
            byte[] iv = IvGenerator.generateIv(cipher, seed);
            // 使用CBC模式，需要一个向量iv
            IvParameterSpec pp = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, pp);
            // A wrong key, wrong seed or damaged input can fail the padding check here, which
            // turns into a null return.
            original = cipher.doFinal(con);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return original;
    }

    /**
     * 加密为base64
     *
     * @param key 秘钥
     * @param con 需加密的String
     * @return 加密后的String
     */
    public static String encryptBase64(String key, String con, String seed)
    {
        String cipherText = null;
        try
        {
            cipherText = Base64Codec.encode(encryptBytes(key, con.getBytes(), seed));
        }
        catch (Exception e)
        {
        }
        return cipherText;
    }

    /**
     * 解密base64
     *
     * @param key            秘钥
     * @param decryptedBytes 加密的base码
     * @return 解密后的String
     */
    public static String decrypt(String key, String decryptedBytes, String seed)
    {
        String original = null;
        try
        {
            byte[] con = Base64Codec.decode(decryptedBytes);
            // If decryptBytes returned null, the String constructor throws, and the catch turns
            // that into a null return.
            original = new String(decryptBytes(key, con, seed));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return original;
    }
}
