/*
 * Captures a context and a WifiManager so that DeviceInfoCollector.getWifiInfo can run later
 * through ThrowingSupplier. get() delegates to getWifiInfo, which callers can also invoke directly
 * to receive the String without casting from Object.
 */
package cn.zenbedex.android.device;

import android.content.Context;
import android.net.wifi.WifiManager;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class WifiInfoSupplier implements ThrowingSupplier {
  public final Context context;
  public final WifiManager wifiManager;

  public WifiInfoSupplier(Context context, WifiManager wifiManager) {
    this.context = context;
    this.wifiManager = wifiManager;
  }

  @Override
  public Object get() throws Throwable {
    return getWifiInfo();
  }

  public String getWifiInfo() {
    return DeviceInfoCollector.getWifiInfo(context, wifiManager);
  }

  public static WifiInfoSupplier create(Context context, WifiManager wifiManager) {
    return new WifiInfoSupplier(context, wifiManager);
  }
}
