package com.quavatro.iknetevaluator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;

import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.RttReport;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Scores the network from the round-trip samples that the HTTP, ping and long-connection layers
 * report. It keeps the last {@link #WINDOW_SIZE} samples of the last {@link #WINDOW_MILLIS} ms
 * and derives, like TCP's estimator, a smoothed rtt (delay score), the rtt variation and the share
 * of timeouts (stability score), and the queueing delay above the window's smallest rtt (local
 * congestion score). A change of network clears the samples.
 */
public class IkNetQualityEvaluator {
    public static final int WINDOW_SIZE = 20;
    public static final long WINDOW_MILLIS = 5 * 60 * 1000;
    /** Samples at or above this value (ms) count as timeouts. */
    public static final double TIMEOUT_RTT = 10000.0;

    private static final IkNetQualityEvaluator INSTANCE = new IkNetQualityEvaluator();

    public static IkNetQualityEvaluator getInstance() {
        return INSTANCE;
    }

    private static final class Sample {
        final double rtt;
        final long time;

        Sample(double rtt, long time) {
            this.rtt = rtt;
            this.time = time;
        }
    }

    private final ArrayDeque<Sample> mSamples = new ArrayDeque<>();
    private Context mContext;

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky intent delivered at registration is the current state, not a change.
            if (!isInitialStickyBroadcast()) {
                reset();
            }
        }
    };

    /**
     * Starts listening for network changes; later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (mContext != null || context == null) {
            return;
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mNetworkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mNetworkReceiver, filter);
            }
        } catch (RuntimeException e) {
            // Without the receiver the samples simply age out of the window.
        }
    }

    public synchronized void updateRttReport(RttReport report) {
        if (report == null || Double.isNaN(report.rtt) || report.rtt < 0) {
            return;
        }
        mSamples.addLast(new Sample(Math.min(report.rtt, TIMEOUT_RTT), SystemClock.elapsedRealtime()));
        while (mSamples.size() > WINDOW_SIZE) {
            mSamples.removeFirst();
        }
    }

    public synchronized void reset() {
        mSamples.clear();
    }

    /**
     * Delay score from the smoothed rtt (100 up to 50 ms, 80 at 200, 60 at 500, 40 at 1000, 0
     * from 3000), stability score from the rtt variation relative to the smoothed rtt, reduced
     * by the share of timeouts. Both -1 while there is no recent sample.
     */
    public synchronized NetQualityReport getNetQuality() {
        Estimate e = estimate();
        if (e == null) {
            return new NetQualityReport(-1, -1);
        }
        int delayScore = (int) Math.round(delayScore(e.srtt));
        double jitter = Math.min(1.0, e.rttvar / Math.max(e.srtt, 1.0));
        int stabilityScore = (int) Math.round(100.0 * (1.0 - jitter) * (1.0 - e.timeoutShare));
        return new NetQualityReport(delayScore, stabilityScore);
    }

    /**
     * 0..100 from the queueing delay, the smoothed rtt minus the smallest rtt of the window: 100
     * up to 20 ms, falling linearly to 0 at 1000 ms. -1 while there is no recent sample that did
     * not time out.
     */
    public synchronized int getLocalCongestionScore() {
        Estimate e = estimate();
        if (e == null || e.minRtt < 0) {
            return -1;
        }
        double queueing = Math.max(0.0, e.srtt - e.minRtt);
        if (queueing <= 20) {
            return 100;
        }
        if (queueing >= 1000) {
            return 0;
        }
        return (int) Math.round(100.0 * (1000 - queueing) / (1000 - 20));
    }

    private static final class Estimate {
        double srtt;
        double rttvar;
        double minRtt = -1;
        double timeoutShare;
    }

    private Estimate estimate() {
        long now = SystemClock.elapsedRealtime();
        Iterator<Sample> it = mSamples.iterator();
        while (it.hasNext()) {
            if (now - it.next().time > WINDOW_MILLIS) {
                it.remove();
            }
        }
        if (mSamples.isEmpty()) {
            return null;
        }
        Estimate e = new Estimate();
        int timeouts = 0;
        boolean first = true;
        for (Sample s : mSamples) {
            if (first) {
                // RFC 6298: SRTT = R, RTTVAR = R/2 for the first sample.
                e.srtt = s.rtt;
                e.rttvar = s.rtt / 2;
                first = false;
            } else {
                e.rttvar = 0.75 * e.rttvar + 0.25 * Math.abs(e.srtt - s.rtt);
                e.srtt = 0.875 * e.srtt + 0.125 * s.rtt;
            }
            if (s.rtt >= TIMEOUT_RTT) {
                timeouts++;
            } else if (e.minRtt < 0 || s.rtt < e.minRtt) {
                e.minRtt = s.rtt;
            }
        }
        e.timeoutShare = (double) timeouts / mSamples.size();
        return e;
    }

    private static double delayScore(double srtt) {
        final double[] rtts = {50, 200, 500, 1000, 3000};
        final double[] scores = {100, 80, 60, 40, 0};
        if (srtt <= rtts[0]) {
            return scores[0];
        }
        for (int i = 1; i < rtts.length; i++) {
            if (srtt <= rtts[i]) {
                double f = (srtt - rtts[i - 1]) / (rtts[i] - rtts[i - 1]);
                return scores[i - 1] + f * (scores[i] - scores[i - 1]);
            }
        }
        return 0;
    }
}
