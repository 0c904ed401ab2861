/*
 * Returns to Flutter the channel string read by HumeSDK.getChannel for a getChannel call, and
 * answers any other method with notImplemented. The context handed to the SDK is the activity when
 * wired by registerWith and the application context when wired by onAttachedToEngine.
 */
package io.flutter.plugins;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.hume.readapk.HumeSDK;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class HumeFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String NAME = "com.talrivan.cupid/hume";
    public MethodChannel channel;
    public Context mContext;

    public static void registerWith(FlutterActivity activity) {
        if (activity.hasPlugin(NAME)) {
            return;
        }
        HumeFlutterPlugin plugin = new HumeFlutterPlugin();
        plugin.mContext = activity;
        MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
        // The application context is used here, so the field does not tie the plugin to any one
        // activity.
        mContext = binding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getChannel")) {
            // 获取渠道
            String channel = HumeSDK.getChannel(mContext);
            result.success(channel);
        } else {
            String message = "方法未实现! InkeSearchFlutterPlugin method=" + call.method;
            result.notImplemented();
        }
    }
}
