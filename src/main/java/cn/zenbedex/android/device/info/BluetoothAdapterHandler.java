/*
 * Wraps the default Bluetooth adapter lookup as an InvokeHandler; invoke() simply delegates to
 * getAdapter().
 */
package cn.zenbedex.android.device.info;

import android.bluetooth.BluetoothAdapter;

import cn.zenbedex.android.shell.inter.InvokeHandler;

public final class BluetoothAdapterHandler implements InvokeHandler {

    @Override
    public Object invoke() {
        return getAdapter();
    }

    public BluetoothAdapter getAdapter() {
        // Null when the device has no Bluetooth.
        return BluetoothAdapter.getDefaultAdapter();
    }
}
