// Stands in for the Flutter embedding's ShimRegistrar (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

/** A v1 Registrar backed by the engine and activity bindings that the aggregate passes on. */
class ShimRegistrar implements PluginRegistry.Registrar, FlutterPlugin, ActivityAware {
    private final String pluginId;
    @Nullable
    private FlutterPlugin.FlutterPluginBinding pluginBinding;
    @Nullable
    private ActivityPluginBinding activityPluginBinding;

    ShimRegistrar(@NonNull String pluginId) {
        this.pluginId = pluginId;
    }

    @Nullable
    @Override
    public Activity activity() {
        return activityPluginBinding != null ? activityPluginBinding.getActivity() : null;
    }

    @NonNull
    @Override
    public Context context() {
        return pluginBinding != null ? pluginBinding.getApplicationContext() : null;
    }

    @NonNull
    @Override
    public Context activeContext() {
        return activityPluginBinding == null ? context() : activity();
    }

    @NonNull
    @Override
    public BinaryMessenger messenger() {
        return pluginBinding != null ? pluginBinding.getBinaryMessenger() : null;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        pluginBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        pluginBinding = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Only stores the binding; the Flutter embedding's ShimRegistrar also hands the binding
        // the permission-result, activity-result and new-intent listeners that plugins added
        // through the registrar, which this stub neither collects nor passes on.
        activityPluginBinding = binding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activityPluginBinding = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activityPluginBinding = binding;
    }

    @Override
    public void onDetachedFromActivity() {
        activityPluginBinding = null;
    }

    @Override
    public String toString() {
        return "ShimRegistrar(" + pluginId + ")";
    }
}
