/*
 * Answers one Flutter channel call, getMarketTrackId, with the id from HuaweiPlatformUtil when
 * HuaweiPlatformUtil.isSupportHuaweiPlatform() reports support, and with an error otherwise. It is
 * wired either through registerWith for an old-style FlutterActivity or through
 * onAttachedToEngine.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import com.talrivan.cupid.utils.HuaweiPlatformUtil;
import com.quavatro.cyvozo.logger.recorder.IKLogRecorder;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class HuaweiMarketChannelPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String TAG = "HuaweiMarketChannelPlug";
    public static final String NAME = "com.talrivan.cupid/huawei_market_channel";
    public MethodChannel channel;

    /**
     * The channel is a local here, so the channel field stays null on this path.
     */
    public static void registerWith(FlutterActivity activity) {
        if (activity.hasPlugin(NAME)) {
            return;
        }
        MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(new HuaweiMarketChannelPlugin());
    }

    // ============== 插件接入 NAME ===================
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        switch (method) {
            case "getMarketTrackId":
                // Support is checked on every call rather than cached.
                if (HuaweiPlatformUtil.isSupportHuaweiPlatform()) {
                    String trackId = HuaweiPlatformUtil.getMarketTrackId();
                    result.success(trackId);
                    IKLogRecorder.i(TAG, "getMarketTrackId : " + trackId);
                } else {
                    IKLogRecorder.w(TAG, "getMarketTrackId error, current OS platform not support Huawei.");
                    // Flutter receives this as a PlatformException with code "-1" and null
                    // details.
                    result.error("-1", "current OS platform not support Huawei.", null);
                }
                break;

            default:
                result.notImplemented();
                break;
        }
    }
}
