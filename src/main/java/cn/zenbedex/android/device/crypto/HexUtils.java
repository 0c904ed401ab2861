package cn.zenbedex.android.device.crypto;

public class HexUtils {

    /**
     * 字节数组转换16进制字符串
     */
    public static String toHex(byte[] input) {
        if (input != null) {
            StringBuffer sb = new StringBuffer();
            String tmp = "";
            for (int i = 0; i < input.length; ++i) {
                tmp = Integer.toHexString(input[i] & 0xff);
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                sb.append(tmp.toUpperCase());
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 16进制字符串转换回字节数组
     *
     * @param hexString 需要转换的数据
     */
    public static byte[] fromHex(String hexString) {
        if (hexString != null) {
            if (hexString.length() < 1) {
                return null;
            }
            byte[] sbs = new byte[hexString.length() / 2];
            for (int i = 0; i < hexString.length() / 2; i++) {
                sbs[i] = (byte) (Integer.parseInt(hexString.substring(2 * i, 2 * i + 1), 16) * 16 + Integer.parseInt(
                        hexString.substring(2 * i + 1, 2 * i + 2), 16));
            }
            return sbs;
        }
        return null;
    }
}
