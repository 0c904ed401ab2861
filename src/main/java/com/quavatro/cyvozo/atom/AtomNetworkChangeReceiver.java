/*
 * Refreshes the atom model's network parameters on each connectivity-change broadcast, and ignores
 * null intents and any other action the receiver may be registered for.
 */
package com.quavatro.cyvozo.atom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络变化时刷新 Atom 的网络相关参数 (conn, ssid, bssid)
 */
public class AtomNetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            AtomManager.getInstance().refreshNetworkState();
        }
    }
}
