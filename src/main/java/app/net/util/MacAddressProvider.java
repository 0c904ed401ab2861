/*
 * Finds the device's wlan0 MAC address and caches it in a static field. getMacAddress picks one
 * lookup by Android API level: WifiManager connection info below 23, the sysfs address file on 23,
 * and the NetworkInterface list from 24 on. Each lookup falls back to the same default string when
 * it cannot read a value, and that default is what makes getMacAddress retry on a later call.
 */
package app.net.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MacAddressProvider {

    /**
     * Holds the last lookup result. While it equals the default string, getMacAddress keeps
     * querying; any other value, including an empty string or null, is returned as is from then
     * on.
     */
    public static String cachedMacAddress = "02:00:00:00:00:00";

    /**
     * 读取 MAC 文件
     */
    public static String readMacFromFile() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String resultValue = "02:00:00:00:00:00";
        try {
            File macFile = new File("/sys/class/net/wlan0/address");
            fileReader = new FileReader(macFile);
            bufferedReader = new BufferedReader(fileReader);
            // Takes only the first line of the file; an empty file gives null, and a read failure
            // keeps the default.
            resultValue = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultValue;
    }

    /**
     * 读取 MAC 地址
     */
    public static String readMacFromNetworkInterfaces() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    // A wlan0 interface with no hardware address yields an empty string rather
                    // than the default.
                    if (hardwareAddress == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : hardwareAddress) {
                        // Formatter prints a negative Byte as its unsigned value, so bytes 0x1A
                        // and (byte)0xB2 give "1A:B2:" before the trailing colon is dropped below.
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    String mac = buf.toString();
                    return mac;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 获取 Mac 地址
     */
    public static String getMacAddress(Context context) {
        if ("02:00:00:00:00:00".equals(cachedMacAddress)) {
            // An exception thrown in any branch is swallowed and leaves the cached value
            // unchanged, so the next call tries again.
            try {
                if (Build.VERSION.SDK_INT < 23) {
                    cachedMacAddress = getMacFromWifi(context);
                } else if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 24) {
                    cachedMacAddress = readMacFromFile();
                } else if (Build.VERSION.SDK_INT >= 24) {
                    cachedMacAddress = readMacFromNetworkInterfaces();
                }
            } catch (Exception e) {
            }
        }
        return cachedMacAddress;
    }

    /**
     * 获取 WiFi MAC 地址
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacFromWifi(Context context) {
        String macAddr = "02:00:00:00:00:00";
        if (context == null) {
            return macAddr;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return macAddr;
        }
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Here, unlike the earlier checks, missing connection info returns null instead of the
        // default.
        if (info == null) {
            return null;
        }
        macAddr = info.getMacAddress();
        if (StringUtils2.isNotEmpty(macAddr)) {
            macAddr = macAddr.toUpperCase(Locale.ENGLISH);
        }
        return macAddr;
    }

}
