/*
 * Bridges a Flutter method channel to the native badge code. Either registration path, the legacy
 * registerWith or onAttachedToEngine, creates the channel, stores a context and asks the shared
 * BadgeManager to pick a launcher-specific badge. Calls are then routed by method name. Only
 * "updateBadgeCount" is handled: it forwards the count to that same BadgeManager and replies with
 * its boolean result.
 */
package com.talrivan.badge;

import android.content.Context;

import com.talrivan.badge.platform.BadgeManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class TalriVanBadgePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL_NAME = "com.talrivan.cupid/badge";

    public MethodChannel mChannel;
    public Context mContext;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final TalriVanBadgePlugin instance = new TalriVanBadgePlugin();
        instance.mChannel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        instance.mChannel.setMethodCallHandler(instance);
        instance.mContext = registrar.activeContext();

        BadgeManager.getInstance().initBadger(registrar.activeContext());
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // The application context stored here is the one every later updateBadgeCount call passes
        // on to BadgeManager.
        mContext = flutterPluginBinding.getApplicationContext();
        mChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL_NAME);
        mChannel.setMethodCallHandler(this);

        BadgeManager.getInstance().initBadger(mContext);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the handler is cleared; mChannel and mContext keep their values after detaching.
        mChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("updateBadgeCount")) {
            handleUpdateBadgeCount(call, result);
        } else {
            result.notImplemented();
        }
    }

    @SuppressWarnings("unchecked")
    private void handleUpdateBadgeCount(MethodCall call, MethodChannel.Result result) {
        // A call with no "count" argument gets a false reply rather than an error.
        if (!call.hasArgument("count")) {
            result.success(false);
            return;
        }

        // The unboxing cast needs the argument to arrive as an Integer. A null value or any other
        // type throws here instead of replying.
        int count = (int) call.argument("count");
        boolean ret = BadgeManager.getInstance().updateBadgeCount(mContext, count);
        result.success(ret);
    }
}
