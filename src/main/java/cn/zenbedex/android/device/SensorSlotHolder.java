package cn.zenbedex.android.device;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class SensorSlotHolder implements ThrowingSupplier {
    /**
     * Shared single instance; get() needs no context and delegates to the no-argument sensor
     * loader.
     */
    public static SensorSlotHolder INSTANCE = new SensorSlotHolder();

    public static SensorSlotHolder getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return DeviceInfoCollector.loadSensors();
    }
}
