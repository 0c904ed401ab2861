/*
 * Exposes push events to Flutter over a method channel named by NAME. The single instance comes
 * from SingleHolder; onAttachedToEngine creates the channel, and onGetPushToken later sends a
 * token to the Dart side on the main thread. Incoming method calls are all answered as not
 * implemented, and the activity lifecycle callbacks do nothing.
 */
package com.quavatro.ikpush.platform;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.logger.IKLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PushBridgePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {


    /**
     * The Dart side has to open a channel with exactly this name for calls to match.
     */
    public static final String NAME = "com.talrivan.cupid/pushBridge";

    /**
     * Null until onAttachedToEngine assigns it.
     */
    public MethodChannel channel;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    //单例模式，不要new
    public static PushBridgePlugin getInstance() {
        return PushBridgePlugin.SingleHolder.cBridgePlugin;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Registers this instance to receive calls coming from Dart on this channel.
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        new MethodChannel(binding.getBinaryMessenger(), NAME).setMethodCallHandler(null);
    }

    /**
     * Posts to the main looper so the channel is invoked from the main thread. The token is the
     * only argument sent, and from appears only in the log.
     */
    public void onGetPushToken(String token, String from) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any exception, including one raised because the channel has not been assigned
                // yet, is caught and logged, so the token is dropped and nothing is thrown.
                try {
                    IKLog.i("onGetPushToken", "initTxPush onGetPushToken 开始回传 from=" + from + " ;token=" + token);
                    channel.invokeMethod("onGetPushToken", token);
                } catch (Exception e) {
                    IKLog.i("❌❌dev PushBridgePlugin", "onGetPushToken e=" + e);
                }
            }
        });

    }


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        IKLog.i("oaid_um_流程", "CommonBridgePlugin onMethodCall method=" + call.method);
        // The switch has only a default branch, so every incoming method gets notImplemented.
        switch (call.method) {
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Private, so the only instance is the one SingleHolder creates.
     */
    private PushBridgePlugin() {
    }

    public static  class SingleHolder {

        //在内部类被加载的时候才开始创建单例对象，从而实现了在用到的时候才出初始化，实现了延迟加载
        public static final PushBridgePlugin cBridgePlugin = new PushBridgePlugin();
    }

}
