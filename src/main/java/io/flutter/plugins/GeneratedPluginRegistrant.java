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
        try {
            flutterEngine.getPlugins().add(new app.pag.PagPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin pag, app.pag.PagPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.spine.plugin.SpineTexturePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin spine, app.spine.plugin.SpineTexturePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.talrivan.faceverify.talrivan_faceverify.TalrivanFaceverifyPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin talrivan_faceverify, com.talrivan.faceverify.talrivan_faceverify.TalrivanFaceverifyPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.talrivan.logger.LoggerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin logger, com.talrivan.logger.LoggerPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.talrivan.videocall.TalriVanVideoCallPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin talrivan_videocall, com.talrivan.videocall.TalriVanVideoCallPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.talrivan.reshape.TalriVanReshapePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin talrivan_reshape, com.talrivan.reshape.TalriVanReshapePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.talrivan.idcard_detector.IdcardDetectorPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin idcard_detector, com.talrivan.idcard_detector.IdcardDetectorPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.sdk.flutter.ZenbeDexFlutterPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_risk_devicefingerprint_zenbedex, app.sdk.flutter.ZenbeDexFlutterPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.obronix.common.core.common_plugin.CommonPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin common_plugin, com.obronix.common.core.common_plugin.CommonPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.obronix.common.connsdk.connsdk_plugin.ConnsdkPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin connsdk_plugin, com.obronix.common.connsdk.connsdk_plugin.ConnsdkPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.talrivan.badge.TalriVanBadgePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin talrivan_badge, com.talrivan.badge.TalriVanBadgePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.talrivan.notification.LocalNotificationPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin talrivan_notification, com.talrivan.notification.LocalNotificationPlugin", e);
        }
        // v1 plugins run through one shim per engine; an engine that already has it has them.
        if (!FlutterEngineManager.getInstance().isLoadShimPlugin(flutterEngine)) {
            ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
            try {
                com.talrivan.network.talrivan_network.TalrivanNetworkPlugin.registerWith(shimPluginRegistry.registrarFor("com.talrivan.network.talrivan_network.TalrivanNetworkPlugin"));
            } catch (Exception e) {
                Log.e(TAG, "Error registering plugin talrivan_network, com.talrivan.network.talrivan_network.TalrivanNetworkPlugin", e);
            }
            try {
                com.talrivan.flutter_vas_dolly.FlutterVasDollyPlugin.registerWith(shimPluginRegistry.registrarFor("com.talrivan.flutter_vas_dolly.FlutterVasDollyPlugin"));
            } catch (Exception e) {
                Log.e(TAG, "Error registering plugin flutter_vas_dolly, com.talrivan.flutter_vas_dolly.FlutterVasDollyPlugin", e);
            }
        }
        try {
            flutterEngine.getPlugins().add(new app.import_.txmap.TxmapLocationPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_location_txmap_kernel, app.import_.txmap.TxmapLocationPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new lanvitor.tencent_map.TencentMapPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin tencent_map, lanvitor.tencent_map.TencentMapPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.import_.logupload.LogUploadPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_log_uploader, app.import_.logupload.LogUploadPlugin", e);
        }
    }
}
