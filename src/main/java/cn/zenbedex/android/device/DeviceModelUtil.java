package cn.zenbedex.android.device;

import android.os.Build;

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
}
