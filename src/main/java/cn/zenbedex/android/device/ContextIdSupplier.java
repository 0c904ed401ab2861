/*
 * Holds a context and, on each get(), returns DeviceInfoCollector.getContextId for it, so the id
 * lookup runs lazily behind the ThrowingSupplier interface.
 */
package cn.zenbedex.android.device;

import android.content.Context;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class ContextIdSupplier implements ThrowingSupplier {
  /**
   * Unlike the other suppliers' fields, this one is not final and may be reassigned before get()
   * runs.
   */
  public Context context;

  public ContextIdSupplier(Context context) {
    this.context = context;
  }

  @Override
  public Object get() {
    return DeviceInfoCollector.getContextId(context);
  }

  public static ContextIdSupplier create(Context context) {
    return new ContextIdSupplier(context);
  }
}
