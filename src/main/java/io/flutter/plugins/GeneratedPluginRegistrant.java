package io.flutter.plugins;

import android.util.Log;

import com.talrivan.cupid.flutter.FlutterEngineManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the app's pub plugins on an engine; the hand-written plugins are added by
 * FlutterEngineManager. Each plugin is added once per engine.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        // v1 plugins run through one shim per engine; an engine that already has it has them.
        if (!FlutterEngineManager.getInstance().isLoadShimPlugin(flutterEngine)) {
            ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
            try {
                com.talrivan.network.talrivan_network.TalrivanNetworkPlugin.registerWith(shimPluginRegistry.registrarFor("com.talrivan.network.talrivan_network.TalrivanNetworkPlugin"));
            } catch (Exception e) {
                Log.e(TAG, "Error registering plugin talrivan_network, com.talrivan.network.talrivan_network.TalrivanNetworkPlugin", e);
            }
        }
        try {
            flutterEngine.getPlugins().add(new app.import_.logupload.LogUploadPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_log_uploader, app.import_.logupload.LogUploadPlugin", e);
        }
    }
}
