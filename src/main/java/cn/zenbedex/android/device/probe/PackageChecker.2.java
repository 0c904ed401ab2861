package cn.zenbedex.android.device.probe;

import android.content.pm.PackageManager;

public class PackageChecker {

    public static final String PACKAGE_A = decode("2c5261112d12251f3444775d6010371a210d32", 43);
    public static final String PACKAGE_B = decode("2c1261512d52255f3404771d60502f412f5d2c5522526208731e74", 107);
    public static final String PACKAGE_C = decode("2c4161022d01250c3457774e600320083220002201270f3b586149774e", 56);
    public static final String PACKAGE_D = decode("2c1761542d57255a3401791064087718660e615422562f5d2a5426532e5a", 110);
    public static final String PACKAGE_E = decode("2c2161622d61256c3437772e60632f722f6e2c662261", 88);

    /**
     * Only how many of these names resolve matters, so their order in the array has no effect.
     */
    public static final String[] PACKAGE_NAMES = {PACKAGE_A, PACKAGE_B, PACKAGE_C, PACKAGE_D, PACKAGE_E};

    /**
     * Each pair of lowercase hex digits gives one byte, and an odd trailing character is ignored.
     * The first byte is XORed with 0x4f. Each later byte is XORed with the previous encoded byte
     * and with (0x75 ^ key). Any failure returns "".
     */
    public static String decode(String text, int key) {
        try {
            int bytesLength = text.length() / 2;
            char[] charArray = text.toCharArray();
            byte[] bytes = new byte[bytesLength];
            for (int i = 0; i < bytesLength; i++) {
                int k = i * 2;
                int l = "0123456789abcdef".indexOf(charArray[k]) << 4;
                int r = "0123456789abcdef".indexOf(charArray[k + 1]);
                bytes[i] = (byte) (l | r);
            }
            byte lastKey = (byte) (0x75 ^ key);
            bytes[0] = (byte) (0x4f ^ bytes[0]);
            byte lastOne = bytes[0];
            for (int i = 1; i < bytesLength; i++) {
                byte current = (byte) bytes[i];
                bytes[i] = (byte) (lastOne ^ bytes[i] ^ lastKey);
                // The chain carries the encoded byte, not the decoded one.
                lastOne = current;
            }
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean hasMinimumInstalledPackages(PackageManager pm) {
        int count = 0;
        for (String name : PACKAGE_NAMES) {
            if (PackageHelper.getPackageInfo(pm, name) != null) {
                count++;
            }
        }

        // True once at least three of the five names resolve to an installed package.
        return count >= 3;
    }
}
