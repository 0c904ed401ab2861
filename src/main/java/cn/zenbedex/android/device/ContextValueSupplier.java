/*
 * Defers DeviceInfoCollector.getContextValue behind the ThrowingSupplier interface: the context is
 * captured once at construction and each get() call performs a fresh lookup with it.
 */
package cn.zenbedex.android.device;

import android.content.Context;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class ContextValueSupplier implements ThrowingSupplier {
  public final Context context;

  public ContextValueSupplier(Context context) {
    this.context = context;
  }

  @Override
  public Object get() {
    return DeviceInfoCollector.getContextValue(context);
  }

  public static ContextValueSupplier create(Context context) {
    return new ContextValueSupplier(context);
  }
}
