package cn.zenbedex.android.device;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class SlotHolder implements ThrowingSupplier {
    /**
     * Shared single instance; get() needs no context and delegates to the no-argument loader.
     */
    public static SlotHolder INSTANCE = new SlotHolder();

    public static SlotHolder getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return DeviceInfoCollector.loadDefault();
    }
}
