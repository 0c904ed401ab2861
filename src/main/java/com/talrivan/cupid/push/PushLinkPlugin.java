package com.talrivan.cupid.push;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The Dart face of push clicks, added to the engine with the other hand-written plugins.
 */
public class PushLinkPlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
