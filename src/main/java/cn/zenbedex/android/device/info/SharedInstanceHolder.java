/*
 * A single shared ThrowingSupplier whose get delegates to DeviceInfoCollector.collectDefault and
 * needs no Context.
 */
package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.api.ThrowingSupplier;

public final class SharedInstanceHolder implements ThrowingSupplier {

  /**
   * Not final, so getInstance returns whatever this field holds when it is called.
   */
  public static SharedInstanceHolder INSTANCE = new SharedInstanceHolder();

  public static SharedInstanceHolder getInstance() {
    return INSTANCE;
  }

  @Override
  public Object get() {
    return DeviceInfoCollector.collectDefault();
  }

}
