package cn.zenbedex.android.device;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.WindowManager;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

/**
 * Holds the context and both managers so the reading happens only when get() is called, not at
 * construction.
 */
public final class SensorWindowHandler implements ThrowingSupplier {
    public final Context context;
    public final SensorManager sensorManager;
    public final WindowManager windowManager;

    public SensorWindowHandler(Context context, SensorManager sensorManager, WindowManager windowManager) {
        this.context = context;
        this.sensorManager = sensorManager;
        this.windowManager = windowManager;
    }

    public static SensorWindowHandler create(Context context, SensorManager sensorManager, WindowManager windowManager) {
        return new SensorWindowHandler(context, sensorManager, windowManager);
    }

    @Override
    public Object get() {
        // Nothing is checked here; null managers reach readSensors as they are.
        return DeviceInfoCollector.readSensors(context, sensorManager, windowManager);
    }
}
