package cn.zenbedex.android.device;

import cn.zenbedex.android.common.CipherBase;
import cn.zenbedex.android.common.MapCallback;

import java.util.Map;

public class ReadResult extends CipherBase {

    public static MapCallback cipher = new ConfigParser();

    public static String decode(String param, Map store, byte[] cfg, int key) throws Exception {
        return decode(param, store, cfg, key, cipher);
    }

    /**
     * Turns a hex string into bytes, then undoes a chained XOR derived from the key.
     */
    public static String decode(String param, int key) {
        try {
            // An odd last digit is ignored; empty input throws at b[0] and yields an empty string.
            int length = param.length() / 2;
            char[] chars = param.toCharArray();
            byte[] b = new byte[length];
            for (int index = 0; index < length; index++) {
                int pos = index * 2;
                // Expects lowercase hex: "a1" gives (10 << 4) | 1 = 161, stored as byte -95.
                b[index] = (byte) (("0123456789abcdef".indexOf(chars[pos]) << 4) | "0123456789abcdef".indexOf(chars[pos + 1]));
            }
            byte mask = (byte) (key ^ 118);
            b[0] = (byte) (b[0] ^ 103);
            byte previous = b[0];
            for (int i = 1; i < length; i++) {
                byte current = b[i];
                b[i] = (byte) ((previous ^ b[i]) ^ mask);
                // Chain on the encoded byte, not the decoded one.
                previous = current;
            }
            return new String(b, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
