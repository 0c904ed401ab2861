package com.obronix.common.connsdk.connsdk_plugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The nvwa "connsdk_plugin": Dart subscribes to and sends long-connection messages through ConnsdkWrapper. */
public class ConnsdkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "connsdk_plugin");
        ConnsdkWrapper.getInstance().saveChannel(channel);
        ConnsdkWrapper.getInstance().saveContext(binding.getApplicationContext());
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        ConnsdkWrapper.getInstance().onMethodCall(call, result);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        ConnsdkWrapper.getInstance().onDetachedFromEngine(binding);
    }
}
