// Stand-in for the Zego Express Engine Flutter plugin (vendor RTC SDK with native code, not on Maven Central).
// The real plugin drives a native RTC engine; here it attaches to the Flutter engine and offers nothing.
package im.zego.zego_express_engine;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class ZegoExpressEnginePlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
