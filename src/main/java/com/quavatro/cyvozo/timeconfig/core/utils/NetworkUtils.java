/*
 * Reports whether the active network offers internet access, returning the caller's fallback when
 * ACCESS_NETWORK_STATE is not granted or the connectivity service is unavailable.
 */
package com.quavatro.cyvozo.timeconfig.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.content.PermissionChecker;

public class NetworkUtils {

    /**
     * 判断网络是否链接,是否有网络权限
     *
     * @param context         上下文
     * @param defValWhenNoPer true 没有权限时，返回这个值
     * @return false 没有网络
     */
    public static boolean isConnectingInternet(Context context, boolean defValWhenNoPer) {
        // 是否有网络权限
        boolean isPer = (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED);
        if (!isPer) {
            return defValWhenNoPer;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return defValWhenNoPer;
        }
        // API 23 and later check the active network's INTERNET capability; older versions use the
        // NetworkInfo connected-and-available test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network networks = manager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = networks != null ? manager.getNetworkCapabilities(networks) : null;
            // A missing active network or missing capabilities yields false, not the fallback
            // value.
            return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Both connected and available must hold; a null NetworkInfo means there is no active
            // network, so the result is false.
            return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
        }
    }

}
