/*
 * Wraps a WifiManager as an InvokeHandler, so invoke reports whether Wi-Fi is enabled as a boxed
 * Boolean.
 */
package cn.zenbedex.android.device.info;

import android.net.wifi.WifiManager;

import cn.zenbedex.android.shell.inter.InvokeHandler;

public final class WifiStateChecker implements InvokeHandler {

  public final WifiManager wifiManager;

  public WifiStateChecker(WifiManager wifiManager) {
    this.wifiManager = wifiManager;
  }

  @Override
  public Object invoke() {
    return isEnabled();
  }

  /**
   * Each call queries the WifiManager again, and nothing is cached.
   */
  public Boolean isEnabled() {
    return wifiManager.isWifiEnabled();
  }

}
