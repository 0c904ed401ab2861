/*
 * Turns an encrypted device response into a switch configuration. decode derives a shared secret
 * from the client key pair and decrypts the response with the secret's first 16 bytes. It logs the
 * plain JSON and passes it to parse, which collects the integers of the "ik" array into a
 * SwitchList. The result goes into a ConfigPayload, which stays empty when decryption or JSON
 * reading fails.
 */
package cn.zenbedex.android.config2;

import cn.zenbedex.android.codec.LocalParser;
import cn.zenbedex.android.codec.ResponseParser;
import cn.zenbedex.android.common.util.AesUtil;
import cn.zenbedex.android.common.util.LogUtil;
import cn.zenbedex.android.crypto.keys.KeyHelper;
import cn.zenbedex.android.strategy.SwitchHolder;
import cn.zenbedex.android.strategy.SwitchProvider;

import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将设备端给的返回字符串解析成为相应的策略
 *
 */
public class ConfigDispatcher {

	public static SwitchProvider parse(JSONObject json) {
		SwitchList list = new SwitchList();
		try {
			JSONArray sp = json.getJSONArray("ik");
			if (null != sp) {
				for (int i = 0; i < sp.length(); i++) {
					list.add(sp.getInt(i));
				}
			}
		} catch (JSONException e) {}
		// A missing "ik" or a non-integer entry throws a JSONException, which is swallowed. The
		// integers read so far are returned, so a missing array gives an empty list.
		return list;
	}

	public static SwitchHolder decode(
			String responseText,
			PublicKey pubClient,
			PrivateKey prvClient,
			String context) {
		ConfigPayload payload = new ConfigPayload();

		try {
			byte[] secretBytes = KeyHelper.decrypt(prvClient, pubClient);
			// Only a 32-byte secret is used. Any other length returns the payload without
			// switches, so hasSwitches() is false.
			if (secretBytes.length == 32) {
				// 取前16字节作为AES密钥
				byte[] secretKey = Arrays.copyOfRange(secretBytes, 0, 16);
				String ret = AesUtil.decodeText(AesUtil.decrypt(responseText, secretKey, "nicaiwohuiyongsa".getBytes("utf-8")));
				JSONObject result = new JSONObject(ret);
				log(ret);
				SwitchProvider sp = parse(result);
				payload.setSwitches(sp);
				payload.setConfigText(context);
			}
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return payload;
	}

	// 根据调用方的类名标记配置来源（本地或远程）
	public static void log(String msg) {
		StackTraceElement[] stackTraces = new Throwable().getStackTrace();
		if (stackTraces != null && stackTraces.length >= 3) {
			// Frame 0 is log and frame 1 is its caller, which is decode when reached from there.
			// Frame 2 is therefore decode's caller, and that class picks the label.
			String caller = stackTraces[2].getClassName();
			String desc;
			if (LocalParser.class.getName().equals(caller)) {
				desc = "local";
			} else if (ResponseParser.class.getName().equals(caller)) {
				desc = "remote";
			} else {
				desc = "unknown";
			}
			LogUtil.info(desc + " 配置下发" + ": " + msg);
		} else {
			LogUtil.info(" 配置下发" + ": " + msg);
		}
	}
}
