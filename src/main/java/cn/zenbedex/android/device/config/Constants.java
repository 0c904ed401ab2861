package cn.zenbedex.android.device.config;

public class Constants {

    public final static String ENC_17 = null;

    public final static String ENC_03 = decode("737c61424e4e46", 115);

    public final static String ENC_16 = null;

    public final static String ENC_15 = null;

    public final static String ENC_19 = null;

    public final static String ENC_22 = null;

    public final static String ENC_21 = null;

    public final static String ENC_18 = null;

    public final static String ENC_20 = null;

    public final static String ENC_01 = decode("2133252532322a2954", 48);

    public final static String ENC_02 = decode("73266b3076367b", 55);

    public final static String ENC_04 = decode("66343d7a327f3e74242d6020293e", 58);

    public final static String ENC_05 = decode("463b4f27432747254b2946", 53);

    public final static String ENC_06 = decode("662d3d742079", 35);

    public final static String ENC_07 = decode("3c743e3d20", 48);

    public final static String ENC_08 = decode("673b677072", 36);

    public final static String ENC_09 = decode("7a5c68586b117e113707695d725c7b5f6a442a0421157a5b7551634c6541322d553a0a3817311834117f55664967", 94);

    public final static String ENC_10 = decode("3d5f2055364830456729003e5f3c42354d30447b00621c63", 15);

    public final static String ENC_11 = decode("7a48684c6b057e053713694972487b4b6a502a1021017a4f7545635865552e1922182a1724", 74);

    public final static String ENC_12 = decode("3d11201b3606300b7b4777467f4971", 65);

    public final static String ENC_13 = decode("7a5468506b197e19370f331e25197f4364426d417c5a3c1a370b6c45634f7552735f243343241c26012f0e2a076143785f79", 86);

    public final static String ENC_14 = decode("7a0268066b4f7e4f37593348254f7f1564146d177c0c3c4c375d6c13631975047309384534443c4b32", 0);

    public final static String ENC_23 = decode("6679766f", 119);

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
            byte mark = (byte) (code ^ 30);
            bytes[0] = (byte)(bytes[0] ^ 18);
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
