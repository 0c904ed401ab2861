package app.msg.crypto;

import com.wellara.conn.core.crypto.RsaKey;

/**
 * KeyCipher 秘密密钥
 */
public interface KeyCipher {
    /**
     * 获取密钥
     *
     * @return RsaKey
     */
    RsaKey getKey();

    /**
     * 设置密钥
     *
     * @param aesKey RsaKey
     */
    void setKey(RsaKey aesKey);

    /**
     * 数据加密
     *
     * @param data 加密前数据
     * @return byte[] 加密后数据
     */
    byte[] encrypt(byte[] data);
}
