// Stand-in for the fraud (device-fingerprint) SDK's callback cn.zenbedex.android.shell.inter.FMCallback:
// receives the blackbox once the SDK has profiled the device.
package cn.zenbedex.android.shell.inter;

public interface FMCallback {
    void onEvent(String blackbox);
}
