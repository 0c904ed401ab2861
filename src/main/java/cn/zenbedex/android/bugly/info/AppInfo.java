/*
 * Holds process-wide static strings that describe the host app and the reporting SDK. init fills
 * them and the getters read them, so until init runs every getter returns an empty string. The
 * class also derives a product type by comparing the SDK name with the package name, and formats
 * the device's CPU ABIs.
 */
package cn.zenbedex.android.bugly.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * @link App与SDK相关信息
 */

public class AppInfo {

    public static String sdkVersion = "";
    public static String appVersion = "";
    public static String sdkName = "";
    public static String packageName = "";

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getAppName() {
        return packageName;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getSdkName() {
        return sdkName;
    }

    //获取设备支持的CPU架构
    public static String getCpuAbi() {
        // API 21 and later expose the full SUPPORTED_ABIS list. Older releases have only the two
        // legacy fields, so both are formatted, for example "[armeabi-v7a, armeabi]".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            return Arrays.toString(abis);
        }

        String[] aBis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        return Arrays.toString(aBis);
    }

    public static int getProductType() {
        // Returns 1 when the SDK name equals the package name and 2 otherwise, so an empty sdkName
        // always gives 2.
        return isSdkNameSameAsPackage() ? 1 : 2;
    }

    public static boolean isSdkNameSameAsPackage() {
        return !TextUtils.isEmpty(sdkName) && sdkName.equals(packageName);
    }

    public static void init(Context context, String sdkName, String sdkVersion) {
        AppInfo.sdkVersion = sdkVersion;
        AppInfo.sdkName = sdkName;
        // packageName must be set before the lookup, because getPackageInfo reads it.
        AppInfo.packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // If the lookup throws, appVersion keeps its earlier value, which is empty on the
            // first call.
            AppInfo.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
