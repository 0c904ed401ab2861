/*
 * Passes connectivity-change broadcasts on to the listeners added here, calling each once per
 * broadcast in the order it was added; other intents are dropped.
 */
package com.quavatro.cyvozo.timeconfig.core.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hears connectivity changes (registered at run time for CONNECTIVITY_ACTION) and tells its
 * listeners.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }

    /**
     * Copy-on-write, so a listener added while a broadcast is being handled does not disturb the
     * loop, which walks a snapshot.
     */
    private final CopyOnWriteArrayList<NetworkChangeListener> mListeners = new CopyOnWriteArrayList<>();

    public void addNetworkChangeListener(NetworkChangeListener listener) {
        if (listener != null) {
            // A null listener is ignored, and addIfAbsent keeps an equal listener from being
            // registered twice.
            mListeners.addIfAbsent(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action stops here, so only connectivity changes reach the
        // listeners.
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        for (NetworkChangeListener listener : mListeners) {
            listener.onNetworkChanged();
        }
    }
}
