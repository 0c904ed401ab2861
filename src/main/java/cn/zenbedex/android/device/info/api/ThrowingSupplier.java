/*
 * Supplies one value on demand, and get may throw any Throwable, checked or not.
 */
package cn.zenbedex.android.device.info.api;

public interface ThrowingSupplier {

  Object get() throws Throwable;

}
