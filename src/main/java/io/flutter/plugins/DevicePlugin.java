/*
 * Lets Dart set or clear FLAG_SECURE on the current activity's window, which blocks screenshots
 * and screen recording while it is set. The activity comes from activityPluginBinding, which the
 * ActivityAware callbacks set and clear, also across configuration changes. Both guard methods
 * return without action when there is no binding. methodChannel is static, so the latest
 * registration, through registerWith or onAttachedToEngine, replaces any earlier one.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import androidx.core.view.ViewCompat;

public class DevicePlugin implements
        FlutterPlugin,
        MethodChannel.MethodCallHandler,
        ActivityAware {

    public static final String NAME = "com.talrivan.cupid/device";
    /**
     * Static and shared by all instances; each registration overwrites it.
     */
    public static MethodChannel methodChannel;
    public Context mContext;
    /**
     * Non-null only while an activity is attached; the guard methods read the activity from it on
     * each call.
     */
    public ActivityPluginBinding activityPluginBinding;

    /**
     * Plugin registration.
     */
    public static void registerWith(FlutterActivity activity) {
        methodChannel = new MethodChannel(activity.getFlutterView(), NAME);
        DevicePlugin plugin = new DevicePlugin();
        plugin.mContext = activity;
        methodChannel.setMethodCallHandler(plugin);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        methodChannel.setMethodCallHandler(this);
        mContext = binding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "guardCaptureScreen":
                // Both calls answer true even when no activity is attached and nothing changed.
                guardScreen(true);
                result.success(true);
                break;
            case "unGuardCaptureScreen":
                unguardScreen();
                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        this.activityPluginBinding = activityPluginBinding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A config change is handled as a full detach and then a reattach, so the binding follows
        // the current activity.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        onAttachedToActivity(activityPluginBinding);
    }

    @Override
    public void onDetachedFromActivity() {
        this.activityPluginBinding = null;
    }

    /**
     * Changes FLAG_SECURE only when it differs from the current state, then re-adds the decor
     * view; with isGuard true and the flag already set, or false and already clear, it returns
     * early.
     */
    public void guardScreen(boolean isGuard) {
        try {
            if (activityPluginBinding == null || activityPluginBinding.getActivity() == null) {
                return;
            }
            Activity activity = activityPluginBinding.getActivity();
            Window window = activity.getWindow();
            android.view.WindowManager windowManager = activity.getWindowManager();
            int flags = window.getAttributes().flags;
            // Example: flags already containing FLAG_SECURE with isGuard true return here,
            // skipping the remove and re-add.
            if (isGuard && (flags & android.view.WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                return;
            }
            if (!isGuard && (flags & android.view.WindowManager.LayoutParams.FLAG_SECURE) == 0) {
                return;
            }
            if (isGuard) {
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
            }
            // Re-add the decor view so the secure flag takes effect immediately
            if (ViewCompat.isAttachedToWindow(window.getDecorView())) {
                // The view is removed before addView so it is not added while still attached; the
                // re-add uses the window's current attributes, which now hold the new flag.
                windowManager.removeViewImmediate(window.getDecorView());
                windowManager.addView(window.getDecorView(), window.getAttributes());
            }
        } catch (Exception e) {
            // Failures are only printed; the Dart call still gets true.
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag directly, without the state check or decor view re-add that guardScreen
     * performs.
     */
    public void unguardScreen() {
        try {
            if (activityPluginBinding == null || activityPluginBinding.getActivity() == null) {
                return;
            }
            activityPluginBinding.getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
