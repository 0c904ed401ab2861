package cn.zenbedex.android.device;

import android.text.TextUtils;

/**
 * 字符串检测
 *
 */
public class StringChecker {

	// Hidden decryption
	public final static String VALUE = decode("470d5f00590b43523a632c64144917", 46);

	public static boolean containsValue(String str) {
		// Null or empty input returns false without a search.
		return !TextUtils.isEmpty(str) && str.contains(VALUE);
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
			// This is the same scheme as ReportTask.decode with key mask 0x12 and first-byte mask
			// 19. For example, time 46 gives the key 46 ^ 0x12 = 60.
			time = ((byte) time) ^ 0x12;
			buff[0] ^= 19;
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
