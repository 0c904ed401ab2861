/*
 * Flutter plugin that registers a method channel and handles one call, useOverseasEnv, by passing
 * its enable flag to ZenbeDexSdkAgentExtension. Any other method name is answered with
 * notImplemented.
 */
package app.sdk.flutter;

import com.wellara.ikrisk.devicefingerprint.ext.zenbedex.ZenbeDexSdkAgentExtension;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ZenbeDexFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_risk_devicefingerprint_zenbedex");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the handler is cleared; the channel field keeps its reference.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if ("useOverseasEnv".equals(methodCall.method)) {
            Object arg = methodCall.argument("enable");
            // A missing or non-Boolean enable argument is treated as false.
            boolean enable = arg instanceof Boolean ? ((Boolean) arg) : false;
            // Applied regardless of init state; the reply below is true only when the SDK has not
            // been initialized yet.
            ZenbeDexSdkAgentExtension.enableOverseasSupport(enable);
            // the switch only takes effect before the SDK has been initialized
            if (ZenbeDexSdkAgentExtension.hasInit()) {
                result.success(false);
            } else {
                result.success(true);
            }
        } else
            result.notImplemented();
    }
}
