package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

/**
 * Collects device build information. Needs no Android Context.
 */
public final class BuildInfoCollector implements ThrowingSupplier {

  /**
   * Keeps the same create() factory shape as the other collectors, though there is no state.
   */
  public static BuildInfoCollector create() {
    return new BuildInfoCollector();
  }

  /**
   * This override keeps throws Throwable, so callers must handle failures from readBuild.
   */
  @Override public Object get() throws Throwable {
    return InfoReader.readBuild();
  }
}
