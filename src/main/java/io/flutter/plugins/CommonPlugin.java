/*
 * Serves a second Flutter method channel for basic device and network functions: opening the
 * dialer, returning config error URLs from CupidLauncher, storing and reading a DNS optimisation
 * host through SPUtil, and turning on ping tracking. The plugin is wired either by registerWith
 * for an old-style FlutterActivity or by onAttachedToEngine; mActivity, which callPhone needs,
 * comes from registerWith or from the activity binding callbacks. Enabling tracking installs a
 * listener on AppPingHelper that feeds each ping into IkNetQualityEvaluator, collects one record
 * per ping and sends them as a single tracking event when the round completes.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.utils.SPUtil;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.PingRttReport;
import com.quavatro.cyvozo.ikdnsoptimize.adapter.track.TrackPingResult;
import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.ikdnsoptimize.core.OnPingListener;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.tracker.Trackers;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @description: 基础功能方法
 */
public class CommonPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    public static final String NAME = "com.talrivan.cupid/common";
    public MethodChannel channel;
    public Activity mActivity;

    /**
     * On this path the channel is a local, so the channel field stays null, and the handler is
     * bound to the FlutterView's messenger with the activity already set.
     */
    public static void registerWith(FlutterActivity activity) {
        if (activity.hasPlugin(NAME)) {
            return;
        }
        CommonPlugin plugin = new CommonPlugin();
        plugin.mActivity = activity;
        MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(plugin);
    }


    /**
     * ACTION_DIAL only opens the dialer with the number filled in, e.g. "123" becomes tel:123;
     * with no activity nothing happens.
     */
    public void callPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (mActivity != null) {
            mActivity.startActivity(intent);
        }
    }

    /**
     * 设置打点开关：DNS，Ping值
     *
     */
    private void setDnsPingTrackEnable(MethodCall call, MethodChannel.Result result) {
        try {
            // A missing dnsPingTrackEnable key leaves 0; a null or non-integer value throws during
            // unboxing and is caught below, so only an int 1 installs the listener and other
            // values change nothing.
            int dnsPingTrackEnable = 0;
            if (call.hasArgument("dnsPingTrackEnable")) {
                dnsPingTrackEnable = call.argument("dnsPingTrackEnable");
            }

            if (dnsPingTrackEnable == 1) {
                AppPingHelper.getInstance().setOnPingListener(new OnPingListener() {
                    // Holds one record per onPing until onComplete sends and clears them.
                    List<TrackPingResult.Info> infos = new CopyOnWriteArrayList<>();

                    @Override
                    public void onPing(String domain, String ip, int rtt) {
                        TrackPingResult.Info info = new TrackPingResult.Info(domain, ip, String.valueOf(rtt));
                        // An rtt of -1 is fed to the evaluator as a 10000 ms sample, while the
                        // record keeps the string "-1".
                        if (rtt == -1) { //主动上报 ping 值
                            //超时10s
                            IkNetQualityEvaluator.getInstance().updateRttReport(new PingRttReport(10 * 1000));
                        } else {
                            IkNetQualityEvaluator.getInstance().updateRttReport(new PingRttReport(rtt));
                        }

                        // Scores are read after this ping's sample is added, so each record
                        // carries the quality including its own rtt.
                        NetQualityReport quality = IkNetQualityEvaluator.getInstance().getNetQuality();
                        info.netStatus = quality.getNetQualityString();
                        info.delayScore = String.valueOf(quality.delayScore);
                        info.stabilityScore = String.valueOf(quality.stabilityScore);
                        info.waitScore = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
                        infos.add(info);
                    }

                    @Override
                    public void onComplete() {
                        TrackPingResult pingResult = new TrackPingResult();
                        // The records are copied into the event before clearing, so the next round
                        // starts from an empty list.
                        pingResult.infos.addAll(infos);
                        Trackers.getInstance().sendTrackData(pingResult, "ping_result", "quality", false);
                        infos.clear();
                    }
                });
                IKLog.i("原生log","CommonPlugin setDnsPingTrackEnable 完成");
            }
        } catch (Exception e) {
            IKLog.i("❌❌wu setDnsPingTrackEnable", "e=" + e);
        }
        // Success is replied whether or not the listener was installed or an exception was caught.
        result.success(null);
    }


    // ============== 插件接入 NAME ===================
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Uses the field set in onAttachedToEngine, so this relies on the engine path having run
        // first.
        channel.setMethodCallHandler(null);
    }


    // ============== MethodChannel ===================
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        IKLog.i("CommonPlugin", "CommonPlugin method= " + call.method);
        switch (call.method) {
            case "callPhone":
                String phoneNumber = call.argument("phoneNumber");
                // An empty or missing phoneNumber skips dialing, but the call still succeeds.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    callPhone(phoneNumber);
                }
                result.success(null);
                break;
            case "getErrorConfigUrls":
                result.success(CupidLauncher.getConfigErrorUrls());
                break;
            case "setDnsOptHost":
                String dnsOptHost = call.argument("dnsOptHost");
                // Empty hosts are ignored, so this call cannot clear a stored host.
                if (!TextUtils.isEmpty(dnsOptHost)) {
                    SPUtil.setDnsOptUrl(dnsOptHost);
                }
                result.success(null);
                break;
            case "getDnsOptHost":
                String dnsOptUrl = SPUtil.getDnsOptUrl();
                IKLog.d("替换host", "原生 onMethodCall获取 dnsOptHost=" + dnsOptUrl);
                result.success(dnsOptUrl);
                break;
            case "setDnsPingTrackEnable":
                IKLog.i("原生log","CommonPlugin setDnsPingTrackEnable_开始设置");
                setDnsPingTrackEnable(call, result);
                break;
            default:
                result.notImplemented();
        }
    }



    // ============== ActivityAware FlutterPlugin ===================
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Replaced with the new activity when it is reattached after a configuration change.
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Swaps in the recreated activity so callPhone starts intents from the current one after a
        // configuration change.
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {

    }
}
