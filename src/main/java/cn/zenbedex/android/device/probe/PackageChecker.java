package cn.zenbedex.android.device.probe;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Reports which names in a fixed set resolve as installed, by their position in packageNames.
 */
public class PackageChecker {

	public static final String PACKAGE_0 = decode("0a4661050c2a0926023c231910351b34", 111);
	public static final String PACKAGE_1 = decode("045b260c3254364b795a79", 118);
	public static final String PACKAGE_2 = decode("0a58611b2a06330a2e16275d785b64", 113);
	public static final String PACKAGE_3 = decode("0a1561563b4b3344304821512658354d3d0a6a006904", 60);
	public static final String PACKAGE_4 = decode("015b604b700c3d003f43625d7c586f4f74407b4a795f64596554695f68", 119);
	public static final String PACKAGE_5 = decode("1035723e7e73356e2c62317e38356f236428682a792a7a", 6);
	public static final String PACKAGE_6 = decode("0a77613422383a28323932", 94);
	public static final String PACKAGE_7 = decode("0a0761442b553157350c35", 46);
	public static final String PACKAGE_8 = decode("0a7b613802140d1d05", 82);
	public static final String PACKAGE_9 = decode("0a756136272b3d3d3126", 92);
	public static final String PACKAGE_10 = decode("0a1561560c790975026f35433e42", 60);
	public static final String PACKAGE_11 = decode("0a3f617c2a61336d2e71273a6a316b366479207a2c7220", 22);

	public static final PackageChecker INSTANCE = new PackageChecker();

	public List packageNames = null;

	public static PackageChecker getInstance() {
		return INSTANCE;
	}

	/**
	 * The order of these adds is the output contract. Index i in the result means PACKAGE_i, so
	 * reordering or inserting entries changes what callers receive.
	 */
	public PackageChecker() {
		packageNames = new ArrayList();
		packageNames.add(PACKAGE_0);
		packageNames.add(PACKAGE_1);
		packageNames.add(PACKAGE_2);
		packageNames.add(PACKAGE_3);
		packageNames.add(PACKAGE_4);
		packageNames.add(PACKAGE_5);
		packageNames.add(PACKAGE_6);
		packageNames.add(PACKAGE_7);
		packageNames.add(PACKAGE_8);
		packageNames.add(PACKAGE_9);
		packageNames.add(PACKAGE_10);
		packageNames.add(PACKAGE_11);
	}

	/**
	 * Example: the result is "[0,3]" when only PACKAGE_0 and PACKAGE_3 resolve, and "[]" when none
	 * do.
	 */
	public String getInstalledIndexes(PackageManager pm) {
		JSONArray array = new JSONArray();
		if (packageNames != null) {
			int length = packageNames.size();
			for (int i = 0; i < length; i++) {
				if (PackageLookup.findPackage(pm, (String) packageNames.get(i)) != null) {
					array.put(i);
				}
			}
		}
		return array.toString();
	}

	/**
	 * This uses the same scheme as DeviceModelUtil.decode but with different constants, so encoded
	 * strings cannot be moved between the classes. With i = 111 the key is 37 ^ 111 = 74.
	 */
	public static String decode(String str, int i) {
		String ret = "";
		try {
			int len = str.length() / 2;
			char[] chars = str.toCharArray();
			byte[] bytes = new byte[len];
			for (int i2 = 0; i2 < len; i2++) {
				bytes[i2] = (byte) (("0123456789abcdef".indexOf(chars[i2 * 2]) << 4) | "0123456789abcdef".indexOf(chars[(i2 * 2) + 1]));
			}
			byte key = (byte) (37 ^ i);
			bytes[0] = (byte) (bytes[0] ^ 105);
			// each byte is chained with the previous still-encoded byte
			byte prev = bytes[0];
			for (int i3 = 1; i3 < len; i3++) {
				byte current = bytes[i3];
				bytes[i3] = (byte) ((prev ^ bytes[i3]) ^ key);
				prev = current;
			}
			ret = new String(bytes, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


    public static final String PACKAGE_A = decodeB("2c5261112d12251f3444775d6010371a210d32", 43);
    public static final String PACKAGE_B = decodeB("2c1261512d52255f3404771d60502f412f5d2c5522526208731e74", 107);
    public static final String PACKAGE_C = decodeB("2c4161022d01250c3457774e600320083220002201270f3b586149774e", 56);
    public static final String PACKAGE_D = decodeB("2c1761542d57255a3401791064087718660e615422562f5d2a5426532e5a", 110);
    public static final String PACKAGE_E = decodeB("2c2161622d61256c3437772e60632f722f6e2c662261", 88);

    /**
     * Only how many of these names resolve matters, so their order in the array has no effect.
     */
    public static final String[] PACKAGE_NAMES = {PACKAGE_A, PACKAGE_B, PACKAGE_C, PACKAGE_D, PACKAGE_E};

    /**
     * Each pair of lowercase hex digits gives one byte, and an odd trailing character is ignored.
     * The first byte is XORed with 0x4f. Each later byte is XORed with the previous encoded byte
     * and with (0x75 ^ key). Any failure returns "".
     */
    public static String decodeB(String text, int key) {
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
