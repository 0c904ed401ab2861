/*
 * Builds an IV of the cipher's block size from a seed string. A null or empty seed is replaced by
 * the text of a random double.
 */
package app.pay.sdk.util.crypto;

import android.text.TextUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;

public class IvGenerator {
    /**
     * 根据种子生成与分组长度相同的IV
     *
     * @param cipher 加密器
     * @param seed   种子，为空时使用随机数
     * @return IV
     */
    public static byte[] generateIv(Cipher cipher, String seed) {
        SecureRandom random = new SecureRandom();
        int blockSize = cipher.getBlockSize();
        if (TextUtils.isEmpty(seed)) {
            seed = String.valueOf(random.nextDouble());
        }
        byte[] digestTemp = new byte[blockSize * 2];
        byte[] iv = new byte[blockSize];
        random.nextBytes(iv);


        for (int i = 1; i < digestTemp.length; i++) {
            // Seed characters are used cyclically, with the top bit cleared. With an 8-byte block
            // and seed "ab", index i reads character i % 2.
            byte b = (byte) (seed.codePointAt(i % seed.length()) & 0x7F);
            digestTemp[i] = b;
            if (i >= blockSize) {
                digestTemp[i] &= digestTemp[0];
            }
        }
        System.arraycopy(digestTemp, blockSize, iv, 0, blockSize);
        return iv;
    }
}
