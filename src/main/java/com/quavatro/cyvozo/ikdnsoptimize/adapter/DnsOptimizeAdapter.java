/*
 * Builds the OkHttp client through InKeDnsOptimize after the network quality evaluator is
 * initialized. It then installs one ping listener on AppPingHelper. The listener feeds each ping
 * round-trip into the evaluator and stores one info record per ping. onComplete sends the stored
 * records as a single "ping_result" track event and empties the list. setStrategy and setEnable
 * only forward to InKeDnsOptimize.
 */
package com.quavatro.cyvozo.ikdnsoptimize.adapter;

import android.app.Application;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.PingRttReport;
import com.quavatro.cyvozo.ikdnsoptimize.InKeDnsOptimize;
import com.quavatro.cyvozo.ikdnsoptimize.adapter.track.TrackPingResult;
import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.ikdnsoptimize.core.OnPingListener;
import com.quavatro.cyvozo.ikdnsoptimize.core.UrlFactory;
import com.quavatro.cyvozo.tracker.Trackers;

import okhttp3.OkHttpClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DnsOptimizeAdapter {

    public static OkHttpClient build(Application ctx, OkHttpClient.Builder builder, UrlFactory urlFactory) {

        //初始化网络评估库
        IkNetQualityEvaluator.getInstance().init(ctx);

        // The evaluator has to be initialized before the listener below calls updateRttReport on
        // it.
        OkHttpClient client = InKeDnsOptimize.build(ctx, builder, urlFactory);

        // Replaces any listener set earlier. AppPingHelper.start runs each ping round on a new
        // thread, so overlapping rounds can share this listener and its copy-on-write list.
        AppPingHelper.getInstance().setOnPingListener(new OnPingListener() {
            public List<TrackPingResult.Info> infos = new CopyOnWriteArrayList<>();

            @Override
            public void onComplete() {
                TrackPingResult r = new TrackPingResult();
                // The entries are copied into the event before the list is cleared, so the event
                // keeps them after infos.clear() runs.
                r.infos.addAll(infos);
                Trackers.getInstance().sendTrackData(r, "ping_result", "quality", false);
                infos.clear();
            }

            @Override
            public void onPing(String host, String ip, int rtt) {

                // The tracked info keeps the raw rtt, including -1, as a string; only the
                // evaluator sees the substituted 10000.
                TrackPingResult.Info info = new TrackPingResult.Info(host, ip, String.valueOf(rtt));

                if (rtt == -1) {
                    //超时(-1)时按10000上报rtt
                    IkNetQualityEvaluator.getInstance().updateRttReport(new PingRttReport(10000.0));
                } else {
                    IkNetQualityEvaluator.getInstance().updateRttReport(new PingRttReport(rtt));
                }

                // Scores are read right after this ping's update, so each record includes its own
                // sample.
                NetQualityReport scoreReport = IkNetQualityEvaluator.getInstance().getNetQuality();
                info.netStatus = scoreReport.getNetQualityString();
                info.delayScore = String.valueOf(scoreReport.delayScore);
                info.stabilityScore = String.valueOf(scoreReport.stabilityScore);
                info.waitScore = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

                infos.add(info);
            }
        });
        return client;
    }

    public static void setStrategy(int strategy) {
        InKeDnsOptimize.setStrategy(strategy);
    }

    public static void setEnable(boolean b) {
        InKeDnsOptimize.setEnable(b);
    }
}
