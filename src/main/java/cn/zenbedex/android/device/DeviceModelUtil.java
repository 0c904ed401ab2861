package cn.zenbedex.android.device;

import android.os.Build;
import android.content.Context;
import android.text.TextUtils;
import cn.zenbedex.android.common.util.PreferenceUtil;
import cn.zenbedex.android.device.codec.ByteCodec;
import cn.zenbedex.android.device.config.Constants;
import cn.zenbedex.android.device.util.ArrayUtil;
import cn.zenbedex.android.shell.common.HelperJNI;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Compares the build's product and device names against one decoded value.
 */
public class DeviceModelUtil {

	// Hidden decryption
	public final static String VALUE = decode("185160556c6b5064537e426a5e6746", 68);

	public static boolean isKnownDevice() {
		String product = Build.PRODUCT;
		String device = Build.DEVICE;
		// Either field matching is enough. Calling equals on VALUE keeps a null build field from
		// throwing.
		return VALUE.equals(product) || VALUE.equals(device);
	}

	public static String decode(String str, int time) {
		try {
			int len = str.length() / 2;
			char[] chars = str.toCharArray();
			byte[] buff = new byte[len];
			for (int i = 0; i < len; i++) {
				int index = i * 2;
				int high = "0123456789abcdef".indexOf(chars[index]) << 4;
				int low = "0123456789abcdef".indexOf(chars[index + 1]);

				buff[i] = (byte) (high | low);
			}
			// For example, time 68 gives the key 68 ^ 0x1c = 88. The first byte is XORed with 112
			// alone.
			time = ((byte) time) ^ 0x1c;
			buff[0] ^= 112;
			byte prev = buff[0];
			for (int i = 1; i < len; i++) {
				byte code = buff[i];
				byte c = (byte) (prev ^ buff[i] ^ time);
				buff[i] = c;
				prev = code;
			}
			return new String(buff, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


    /**
     * Bit set: 1<<i when stored slot i is empty, 16<<i when decoding slot i fails, and 512 when
     * the decoded id differs from the chosen one.
     */
    public static int flags;

    /**
     * Id-to-count map, rebuilt on each collect that decodes an id, and read by ValueComparator.
     */
    public static Map counts;

    public static String combinedIds;

    /**
     * Returns null for null input, missing native factors or a codec failure.
     */
    public static String decrypt(int i, String str) {
        if (str == null) {
            return null;
        }
        String factors = (String) HelperJNI.exprot(3, new Object[]{i});
        if (factors == null) {
            return null;
        }
        try {
            byte[] encode = ByteCodec.encode(str.getBytes(Constants.CHARSET), factors.getBytes(Constants.CHARSET));
            return new String(encode, Constants.CHARSET);
        } catch (Exception e) {
            return null;
        }
    }

    public static String randomUuid() {
        return (String) HelperJNI.exprot(2, new Object[]{UUID.randomUUID().toString()});
    }

    public static String decryptWith(int i, String str) {
        return decrypt(i, str);
    }

    /**
     * Unlike decrypt, a codec failure also sets flag bit 16<<i, for example 32 for slot 1.
     */
    public static String decryptChecked(int i, String str) {
        String factors = (String) HelperJNI.exprot(3, new Object[]{i});
        if (factors == null) {
            return null;
        } else if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            try {
                byte[] encode = ByteCodec.decode(str.getBytes(Constants.CHARSET), factors.getBytes(Constants.CHARSET));
                return new String(encode, Constants.CHARSET);
            } catch (Exception e) {
                flags = (16 << i) | flags;
                return null;
            }
        }
    }

    /**
     * 存储设备信息
     */
    public static void saveId(Context context, String deviceId) {
        storeId(context, deviceId);
    }

    /**
     * 收集设备信息
     */
    public static String collect(Context context) {
        // Flags describe only the latest collect call.
        flags = 0;
        String[] strArr = new String[2];
        // Slot 0 is a placeholder, so the loop starts at 1.
        String[] strArr2 = new String[]{"", readId(context)};
        for (int i = 1; i < strArr2.length; i++) {
            String str = strArr2[i];
            if (str == null || str.length() == 0) {
                flags |= 1 << i;
            }
        }
        strArr[1] = decryptChecked(1, strArr2[1]);
        // Nothing decoded, so a fresh id is returned and reported; counts and combinedIds keep
        // their old values.
        if (ArrayUtil.isAllEmpty(strArr)) {
            String generatedUuid = randomUuid();
            Thread thread = new Thread(new ReportTask(context, generatedUuid));
            thread.setName(decodeHex("737f757676676d38", 89));
            thread.start();
            return generatedUuid;
        }
        // 如果设备ID不为空
        counts = new HashMap();
        for (String str2 : strArr) {
            // Empty values and one fixed encoded value are not counted.
            if (!(TextUtils.isEmpty(str2) || decodeHex("69277727", 1).equals(str2))) {
                if (counts.containsKey(str2)) {
                    counts.put(str2, (int) counts.get(str2) + 1);
                } else {
                    counts.put(str2, 1);
                }
            }
        }
        TreeMap treeMap = new TreeMap(new ValueComparator());
        treeMap.putAll(counts);
        // The first key is the most frequent id.
        String str3 = (String) treeMap.firstKey();
        Thread thread2 = new Thread(new ReportTask(context, str3));
        thread2.setName(decodeHex("7304750d761c6d43", 34));
        thread2.start();
        if (!(strArr[1] == null || str3.equals(strArr[1]))) {
            flags |= 512;
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(strArr[1])) {
            builder.append(strArr[1]);
        }
        // Empty string when the decoded stored id is empty.
        combinedIds = builder.toString();
        return str3;
    }

    // 获取设备Id
    public static String getCombined() {
        return combinedIds;
    }

    public static String readId(Context context) {

        String read = (String) PreferenceUtil.get(context, Constants.DEVICE_ID_KEY, (Object) "");
        // A stored empty string counts as no id.
        return read.equals("") ? null : read;
    }

    public static void storeId(Context context, String value) {
        PreferenceUtil.put(context, Constants.DEVICE_ID_KEY, value);
    }

    public static int getFlags() {
        return flags;
    }

    public static Map getCounts() {
        return counts;
    }

    // 解码十六进制字符串
    public static String decodeHex(String hex, int key) {
        String hexString = "0123456789abcdef";
        String value = "";
        // Any exception, such as empty input failing at bytes[0], yields an empty string.
        try {
            // Two lowercase hex digits per byte; an odd trailing digit is ignored.
            int length = hex.length() / 2;
            char[] hexChars = hex.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                bytes[i] = (byte) ((hexString.indexOf(hexChars[i * 2]) << 4) | hexString.indexOf(hexChars[(i * 2) + 1]));
            }

            byte keyByte = (byte) (61 ^ key);

            // The first byte is XORed with 7; each later byte is XORed with the previous undecoded
            // byte and 61^key.
            int pre = bytes[0] ^= 7;
            int cur = 0;
            for (int i = 1; i < length; i++) {
                cur = bytes[i];
                bytes[i] = (byte) (bytes[i] ^ pre ^ keyByte);
                pre = cur;

            }

            value = new String(bytes, "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
