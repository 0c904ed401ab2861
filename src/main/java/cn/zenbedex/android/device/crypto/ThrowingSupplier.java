package cn.zenbedex.android.device.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ThrowingSupplier {

    public static final String ALGORITHM = decode("4e4f57", 117);

    public static final String CHARSET = decode("7a71673a72", 78);

    /**
     * 加密
     *
     * @param content 明文
     * @param key     秘钥
     * @return 密文
     */
    public static byte[] encrypt(byte[] content, byte[] key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            // 转换成需要的密钥格式
            SecretKeySpec secretKey = new SecretKeySpec(key, ALGORITHM);
            // 从转换器中得到密码
            Cipher cipher = Cipher.getInstance(decode("4e7557093d0f3c6243794b692d0c1c091c041b0d", 79));
            // 初始化密码
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // 加密明文数据
            byte[] gwr = cipher.doFinal(content);
            return HexUtils.toHex(gwr).getBytes(CHARSET);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 解密
     *
     * @param content 密文
     * @param key     秘钥
     * @return 明文
     */
    public static byte[] decrypt(byte[] content, byte[] key) throws Exception {
        if (content == null || key == null) {
            return null;
        }
        // 转换成需要的密钥格式
        SecretKeySpec secretKey = new SecretKeySpec(key, ALGORITHM);
        // 从转换器中得到密码
        Cipher cipher = Cipher.getInstance(decode("4e3d57413d473c2a43314b212d441c411c4c1b45", 7));
        // 初始化密码
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        // 解密密文数据
        return cipher.doFinal(HexUtils.fromHex(new String(content, CHARSET)));
    }

    /**
     * 解码经过异或混淆的16进制字符串
     */
    public static String decode(String input, int code) {
        try {
            int size = input.length() / 2;
            char[] chars = input.toCharArray();
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[i * 2]) << 4 | "0123456789abcdef".indexOf(chars[i * 2 + 1]));
            }
            byte mark = (byte) (code ^ 62);
            bytes[0] = (byte)(bytes[0] ^ 15);
            for (int i = 1, last = bytes[0]; i < size; i++) {
                int tmp = bytes[i];
                bytes[i] = (byte) (last ^ bytes[i] ^ mark);
                last = (byte)(tmp);
            }
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


}
