/*
 * Single Flutter entry point that owns three controllers and forwards the platform callbacks to
 * them. Engine attach and detach go to all three, and each opens its own channels on the same
 * binary messenger. Activity callbacks go only to the permission and guard controllers.
 * WidgetController therefore never gets an activity or lifecycle: its mActivity and mLifecycle
 * stay null, and it works only from the application context.
 */
package com.talrivan.videocall;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class TalriVanVideoCallPlugin implements FlutterPlugin, ActivityAware {
    /**
     * 提醒通道
     */
    public final WidgetController mWidgetController = new WidgetController();

    /**
     * Final instances created with the plugin, so the same objects are reused if the engine
     * attaches again.
     */
    public final PermissionController mPermissionController = new PermissionController();

    public final GuardController mGuardController = new GuardController();

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        mWidgetController.onAttachedToEngine(binding);
        mPermissionController.onAttachedToEngine(binding);
        mGuardController.onAttachedToEngine(binding);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        mWidgetController.onDetachedFromEngine(binding);
        mPermissionController.onDetachedFromEngine(binding);
        mGuardController.onDetachedFromEngine(binding);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // WidgetController is left out, so it never observes lifecycle events.
        mPermissionController.onAttachedToActivity(binding);
        mGuardController.onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        mPermissionController.onDetachedFromActivityForConfigChanges();
        mGuardController.onDetachedFromActivityForConfigChanges();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        mPermissionController.onReattachedToActivityForConfigChanges(binding);
        mGuardController.onReattachedToActivityForConfigChanges(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Each controller removes its lifecycle observer here; both must have been attached to an
        // activity first.
        mPermissionController.onDetachedFromActivity();
        mGuardController.onDetachedFromActivity();
    }
}
