package cn.zenbedex.android.device.info;

import android.net.wifi.WifiManager;

import cn.zenbedex.android.shell.inter.InvokeHandler;

/**
 *<p>
 * Handler for the wifi enabled check.
 *</p>
 *
 */
public final class WifiEnabledHandler implements InvokeHandler {
    // WifiManager to use when performing invocation.
    public final WifiManager wifiManager;

    /**
     * @param wifiManager The wifi manager instance to use.
     */
    public WifiEnabledHandler(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Returns the boxed Boolean so the result fits the Object return of InvokeHandler.
     */
    @Override
    public Object invoke() {
        return isWifiEnabled();
    }

    /**
     * @return If the wifi is enabled or not based on the manager.
     */
    public Boolean isWifiEnabled() {
        // A null wifiManager makes this throw NullPointerException when invoked.
        return wifiManager.isWifiEnabled();
    }
}
