package app.msg.crypto;

/**
 * RC4密码 加解密
 */
public class Rc4Cipher {

    public final String key;

    // 密钥
    public Rc4Cipher(String key) {
        this.key = key;
    }

    /**
     * 编码
     *
     * @param data 输入数据
     * @return byte[] RC4 处理后的数据
     */
    public byte[] encode(byte[] data) {
        try {
            return Rc4.crypt(data, key);
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }

    /**
     * 解码
     *
     * @param data 输入数据
     * @return byte[] RC4 处理后的数据
     */
    public byte[] decrypt(byte[] data) {
        try {
            return Rc4.crypt(data, key);
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }
}
