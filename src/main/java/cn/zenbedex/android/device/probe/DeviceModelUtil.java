package cn.zenbedex.android.device.probe;

import cn.zenbedex.android.device.annotation.CollectField;
import cn.zenbedex.android.device.model.DeviceData;
import cn.zenbedex.android.device.model.ValueWrapper;
import cn.zenbedex.android.shell.common.CollectorError;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModelUtil {
	
	public static final List EXCLUDED_CODES = Arrays.asList(214, 10, 11, 12, 13, 67, 27, 69, 79, 90, 86, 91, 101, 102,
			103, 206, 49, 36, 80, 50, 39, 199, 26, 92);
	public static final String ID_KEY = decode("401461097d006c11", 120);
	public static final String MODE_TAG = decode("472c6c2e77337132", 77);

	/**
	 * Reads lowercase hex, two characters per byte, and ignores an odd trailing character. Any
	 * exception is printed and the method returns "".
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
			// Example: with i = 120 the key is 96 ^ 120 = 24.
			byte key = (byte) (96 ^ i);
			bytes[0] = (byte) (bytes[0] ^ 35);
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

	/**
	 * Reads only fields declared on the concrete class, not inherited ones. Negative codes and
	 * codes listed in codes are skipped.
	 */
	public static Map collectFields(DeviceData obj, String tag, List codes) throws IllegalAccessException {
		Map data = new HashMap();
		boolean download = MODE_TAG.equals(tag);
		// Both stay 0 unless codes 42 and 51 hold Long values. A zero mask leaves code 51 as
		// collected.
		long iqHalf = 0L;
		long iqLong = 0L;
		for (Field field : obj.getClass().getDeclaredFields()) {
			if (field.isAnnotationPresent(CollectField.class)) {
				field.setAccessible(true);
				CollectField ann = field.getAnnotation(CollectField.class);
				int code = ann != null ? ann.value() : 0;
				if (code >= 0 && !codes.contains(Integer.valueOf(code))) {
					ValueWrapper fieldValue = (ValueWrapper) field.get(obj);
					if (fieldValue != null) {
						ValueWrapper dev = ValueWrapper.wrap(fieldValue);
						if (code == 51 && (dev.value instanceof Long)) {
							iqLong = ((Long) dev.value).longValue();
						}
						if (code == 42 && (dev.value instanceof Long)) {
							iqHalf = ((Long) dev.value).longValue();
						}
						if (dev.value == null) {
							dev.value = "";
						}
						// In download mode EXCLUDED_CODES are also dropped. An invalid wrapper
						// contributes its list instead, and nothing if that is null.
						if (dev.valid) {
							if (!download) {
								data.put(Integer.valueOf(code), dev.value);
							} else if (!EXCLUDED_CODES.contains(Integer.valueOf(code))) {
								data.put(Integer.valueOf(code), dev.value);
							}
						} else if (dev.list != null) {
							data.put(Integer.valueOf(code), dev.list);
						}
					}
				}
			}
		}
		// code 51 is stored masked with the value of code 42
		if (!(iqHalf == 0 || data.get(Integer.valueOf(51)) == null)) {
			data.put(Integer.valueOf(51), Long.valueOf(iqLong ^ iqHalf));
		}
		if (!download) {
			// Only outside download mode: a pending collector error overwrites anything collected
			// under code 199, stored as a JSON string.
			String error = CollectorError.getErrorMsg();
			if (!IpUtils.isEmpty(error)) {
				ValueWrapper sw = new ValueWrapper();
				sw.valid = true;
				sw.status = 2;
				JSONObject sJson = new JSONObject();
				try {
					sJson.put(decode("4c53735e64", 40), error);
				} catch (JSONException e) {
				}
				sw.value = sJson.toString();
				data.put(Integer.valueOf(199), sw.value);
			}
		}
		return data;
	}
}
