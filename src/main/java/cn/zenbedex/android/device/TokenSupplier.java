/*
 * Adapts DeviceInfoCollector.readToken to ThrowingSupplier.
 */
package cn.zenbedex.android.device;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class TokenSupplier implements ThrowingSupplier {

    /**
     * Creates a fresh supplier per call; instances hold no state, so they are interchangeable.
     */
    public static TokenSupplier getInstance() {
        return new TokenSupplier();
    }

    @Override
    public Object get() {
        return DeviceInfoCollector.readToken();
    }
}
