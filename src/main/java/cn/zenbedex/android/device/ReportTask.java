package cn.zenbedex.android.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * SDK版本与权限检查工具类
 * 
 */
public class ReportTask {

	// Hidden decryption
	public final static String VALUE = decode("760761442e4b245d395b34116a047d1b7901791b7f1a3f733d6236743169367c3b7c327d296338633b", 87);

	public static boolean isSdkAtLeast(int sdk) {
		return Build.VERSION.SDK_INT >= sdk;
	}
	
	public static boolean hasPermission(Context context, String permission) { 
		return (PackageManager.PERMISSION_GRANTED 
				== context.checkPermission(permission, Process.myPid(), Process.myUid()));
	}

	 public static boolean hasPermission(Context context, String... permissions) {
        int granted = 0;
        final int permissionCount = permissions.length;
        // An empty list counts as not granted, so a call with no names never passes.
        if (permissionCount == 0) {
           
            return false;
        }

        for (String permission : permissions) {
            // Stops at the first denied permission. The pid and uid are this process's own.
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            granted++;
        }

        return (granted == permissionCount);
    }
	
	
	/**
	 * Check if current device Android OS version is lower than target SDK.
	 */
	public static boolean isSdkBelow(int sdk) {
		return Build.VERSION.SDK_INT < sdk;
	}

	/**
	 * Reads two lowercase hex digits per byte and drops an odd trailing digit. Each later byte is
	 * XORed with the previous encoded byte and a key, so bytes must be decoded in order. For
	 * example, time 87 gives the key 87 ^ 0x5c = 11.
	 */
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
            time = ((byte) time) ^ 0x5c; 
            buff[0] ^= 21 & 0xff; 
            byte prev = buff[0];
            for (int i = 1; i < len; i++) {
                byte code = buff[i];
                byte c = (byte) (prev ^ buff[i] ^ time);
                buff[i] = c;
                prev = code;
            }
            // Any exception is printed and yields an empty string. Empty input is one such case,
            // since it has no first byte.
            return new String(buff, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
