package com.obronix.common.core.common_plugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The nvwa "common_plugin": Dart configures the SDK and logs the user in and out through CommonWrapper. */
public class CommonPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "common_plugin");
        CommonWrapper.getInstance().saveChannel(channel);
        CommonWrapper.getInstance().saveContext(binding.getApplicationContext());
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        CommonWrapper.getInstance().onMethodCall(call, result);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        CommonWrapper.getInstance().onDetachedFromEngine(binding);
    }
}
