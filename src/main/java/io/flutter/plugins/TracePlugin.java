/*
 * Exposes tracing data to Dart over a method channel. Each recognised method name returns the
 * result of a static Tracer call directly, and any other name is answered as not implemented.
 */
package io.flutter.plugins;

import com.talrivan.cupid.utils.Tracer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class TracePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {


    public static final String CHANNEL_NAME = "com.talrivan.cupid/trace_plugin";
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Values go to result.success unchanged, so they must be types the standard method codec
        // can encode: null, booleans, numbers, strings, lists or maps.
        if (call.method.equals("dumpTraceEvent")) {
            result.success(Tracer.dumpTraceEvent());
        } else if (call.method.equals("dumpPlatformDuration")) {
            result.success(Tracer.TracerStatus.dumpPlatformDuration());
        } else if (call.method.equals("dumpHotStartStatus")) {
            result.success(Tracer.TracerStatus.isHotStart());
        } else {
            result.notImplemented();
        }
    }
}
