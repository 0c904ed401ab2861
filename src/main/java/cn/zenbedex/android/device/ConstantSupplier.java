/*
 * A stateless ThrowingSupplier whose get() returns whatever DeviceInfoCollector.getConstantValue
 * yields on each call.
 */
package cn.zenbedex.android.device;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class ConstantSupplier implements ThrowingSupplier {

  @Override
  public Object get() {
    return DeviceInfoCollector.getConstantValue();
  }

  public static ConstantSupplier create() {
    return new ConstantSupplier();
  }
}
