/*
 * Buffers network log entries in memory and sends them as one "moni_network" quality event, either
 * when thirty entries pile up or when the app goes to the background. Adding, clearing and
 * reporting all lock on the one shared instance. A single reused payload object gets its start
 * time when a batch begins and its end time when the batch is sent.
 */
package com.quavatro.cyvozo.network.quality.track;

import android.text.TextUtils;

import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.tracker.Trackers;

import app.lifecycle2.AppLifecycleTracker;
import app.lifecycle2.LifecycleListener;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkLogManager {

    public static final NetworkLogManager sInstance = new NetworkLogManager();
    public final CopyOnWriteArrayList<NetworkLogModel> networkLogList = new CopyOnWriteArrayList<>();
    public final TrackMoniNetwork trackMoniNetworkStub = new TrackMoniNetwork();
    public final AtomicBoolean backgroundReportFlag = new AtomicBoolean(false);
    public static final int mLimit = 30;

    public static NetworkLogManager getInstance() {
        return sInstance;
    }

    public synchronized void addNetworkLogModel(NetworkLogModel networkLogModels) {
        networkLogList.add(networkLogModels);
        // A size of one means the list has just become non-empty after a clear, so this marks the
        // start of the new batch.
        if (networkLogList.size() <= 1) {
            trackMoniNetworkStub.start_time = String.valueOf(System.currentTimeMillis());
        }
        // With a limit of 30, the thirtieth add sends all thirty entries and then empties the
        // list.
        if (networkLogList.size() >= mLimit) {
            reportNetworkLog();
            clearNetworkLogModel();
        }
    }

    public synchronized void clearNetworkLogModel() {
        networkLogList.clear();
    }

    public CopyOnWriteArrayList<NetworkLogModel> getNetworkLogList() {
        return networkLogList;
    }

    public synchronized void reportNetworkLog() {
        CopyOnWriteArrayList<NetworkLogModel> networkLogModels = getNetworkLogList();
        if (networkLogModels != null) {
            int size = networkLogModels.size();
            if (size > 0) {
                // If no start time was ever set, the start time falls back to now, matching the
                // end time.
                if (TextUtils.isEmpty(trackMoniNetworkStub.start_time)) {
                    trackMoniNetworkStub.start_time = String.valueOf(System.currentTimeMillis());
                }
                trackMoniNetworkStub.net_infos = Jsons.toJson(networkLogModels);
                trackMoniNetworkStub.end_time = String.valueOf(System.currentTimeMillis());
                // A missing tracker config only logs a warning, and the send is still tried.
                if (Trackers.getInstance().getTrackerConfig() == null) {
                    IKLog.w("NetworkQuality", "Please init Trackers first!!!");
                }
                Trackers.getInstance().sendTrackData(trackMoniNetworkStub, "moni_network", "quality");
                IKLog.d("NetworkQuality", "report network log, count = " + size);
            }
        }
    }

    public void startForeBackgroundReport() {
        // The compare-and-set lets repeated calls register only one lifecycle listener.
        if (backgroundReportFlag.compareAndSet(false, true)) {
            AppLifecycleTracker.getInstance().addListener(new LifecycleListener() {
                @Override
                public void onBackground() {
                    // Holding the lock across both the report and the clear stops an add on
                    // another thread from landing between them and being dropped unsent.
                    synchronized (NetworkLogManager.this) {
                        reportNetworkLog();
                        clearNetworkLogModel();
                    }
                }

                @Override
                public void onForeground() {

                }
            });
        }
    }
}
