/*
 * Bridges a single Dart call, "setFont", to PAGFont.RegisterFont so PAG animations can render text
 * with a font file given by path. It can be attached through the plugin binding or through
 * registerWith for an activity-based Flutter view; either path installs a handler on the same
 * channel name.
 */
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.libpag.PAGFont;

/**
 * PagManager插件类
 */
public class PagManagerChannel implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String NAME = "com.talrivan.cupid/pag_manager_custom";

    public MethodChannel channel;


    public static void registerWith(FlutterActivity activity) {

        // Returns early if the activity already reports a plugin under this name. On the other
        // path a new instance handles the channel, and its channel field stays unset.
        if (activity.hasPlugin(NAME)) {
            return;
        }

        PagManagerChannel plugin = new PagManagerChannel();
        MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Other method names, and "setFont" with no path, still complete with null rather than
        // notImplemented, so Dart sees success either way. A true reply means the path was handed
        // to PAG.
        if (call.method.equals("setFont")) {
            String path = call.argument("path");
            if (path != null) {
                PAGFont.RegisterFont(path);
                result.success(true);
                return;
            }
        }
        result.success(null);
    }

}
