package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's pub plugins on an engine; the hand-written plugins are added by
 * FlutterEngineManager. Each plugin is added once per engine.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
