// Stands in for the Flutter embedding's FlutterEngineConnectionRegistry (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import io.flutter.Log;
import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.FlutterMain;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The plugins of one engine, and the surface through which the host activity reaches them: each
 * plugin is attached to the engine when added, and ActivityAware plugins to the activity while one
 * is attached.
 */
class FlutterEngineConnectionRegistry implements PluginRegistry, ActivityControlSurface {
    private static final String TAG = "FlutterEngineCxnRegstry";

    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final Map<Class<? extends FlutterPlugin>, ActivityAware> activityAwarePlugins = new LinkedHashMap<>();
    @NonNull
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;

    @Nullable
    private ExclusiveAppComponent<Activity> exclusiveActivity;
    @Nullable
    private FlutterEngineActivityPluginBinding activityPluginBinding;
    private boolean isWaitingForActivityReattachment = false;

    FlutterEngineConnectionRegistry(@NonNull Context applicationContext, @NonNull BinaryMessenger messenger,
                                    @NonNull TextureRegistry textureRegistry, @NonNull PlatformViewRegistry platformViewRegistry) {
        this.pluginBinding = new FlutterPlugin.FlutterPluginBinding(
                applicationContext, messenger, textureRegistry, FlutterMain::getLookupKeyForAsset, platformViewRegistry);
    }

    void destroy() {
        Log.d(TAG, "Destroying.");
        detachFromAppComponent();
        removeAll();
    }

    // ---- PluginRegistry ----

    @Override
    public void add(@NonNull FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            Log.w(TAG, "Attempted to register plugin (" + plugin + ") but it was already registered with this FlutterEngine.");
            return;
        }
        Log.d(TAG, "Adding plugin: " + plugin);
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);

        if (plugin instanceof ActivityAware) {
            final ActivityAware activityAware = (ActivityAware) plugin;
            activityAwarePlugins.put(plugin.getClass(), activityAware);
            if (isAttachedToActivity()) {
                activityAware.onAttachedToActivity(activityPluginBinding);
            }
        }
    }

    @Override
    public boolean has(@NonNull Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    @Nullable
    @Override
    public FlutterPlugin get(@NonNull Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    @Override
    public void remove(@NonNull Class<? extends FlutterPlugin> pluginClass) {
        final FlutterPlugin plugin = plugins.get(pluginClass);
        if (plugin == null) {
            return;
        }
        if (plugin instanceof ActivityAware) {
            if (isAttachedToActivity()) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            activityAwarePlugins.remove(pluginClass);
        }
        plugin.onDetachedFromEngine(pluginBinding);
        plugins.remove(pluginClass);
    }

    @Override
    public void removeAll() {
        for (Class<? extends FlutterPlugin> pluginClass : new ArrayList<>(plugins.keySet())) {
            remove(pluginClass);
        }
        plugins.clear();
    }

    // ---- ActivityControlSurface ----

    private boolean isAttachedToActivity() {
        return exclusiveActivity != null;
    }

    @Override
    public void attachToActivity(@NonNull ExclusiveAppComponent<Activity> exclusiveActivity, @NonNull Lifecycle lifecycle) {
        Log.d(TAG, "Attaching to an exclusive Activity: " + exclusiveActivity.getAppComponent()
                + (isAttachedToActivity() ? " evicting previous activity " + this.exclusiveActivity : "")
                + "." + (isWaitingForActivityReattachment ? " This is after a config change." : ""));
        if (this.exclusiveActivity != null) {
            // The activity holding the engine so far lets go of it (and detaches itself).
            this.exclusiveActivity.detachFromFlutterEngine();
        }
        detachFromAppComponent();
        this.exclusiveActivity = exclusiveActivity;
        this.activityPluginBinding = new FlutterEngineActivityPluginBinding(exclusiveActivity.getAppComponent(), lifecycle);
        for (ActivityAware activityAware : new ArrayList<>(activityAwarePlugins.values())) {
            if (isWaitingForActivityReattachment) {
                activityAware.onReattachedToActivityForConfigChanges(activityPluginBinding);
            } else {
                activityAware.onAttachedToActivity(activityPluginBinding);
            }
        }
        isWaitingForActivityReattachment = false;
    }

    @Override
    public void detachFromActivityForConfigChanges() {
        if (!isAttachedToActivity()) {
            Log.e(TAG, "Attempted to detach plugins from an Activity when no Activity was attached.");
            return;
        }
        isWaitingForActivityReattachment = true;
        for (ActivityAware activityAware : new ArrayList<>(activityAwarePlugins.values())) {
            activityAware.onDetachedFromActivityForConfigChanges();
        }
        detachFromActivityInternal();
    }

    @Override
    public void detachFromActivity() {
        if (!isAttachedToActivity()) {
            Log.e(TAG, "Attempted to detach plugins from an Activity when no Activity was attached.");
            return;
        }
        for (ActivityAware activityAware : new ArrayList<>(activityAwarePlugins.values())) {
            activityAware.onDetachedFromActivity();
        }
        detachFromActivityInternal();
    }

    private void detachFromAppComponent() {
        if (isAttachedToActivity()) {
            detachFromActivity();
        }
    }

    private void detachFromActivityInternal() {
        exclusiveActivity = null;
        activityPluginBinding = null;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (!isAttachedToActivity()) {
            Log.e(TAG, "Attempted to notify ActivityAware plugins of onRequestPermissionsResult, but no Activity was attached.");
            return false;
        }
        return activityPluginBinding.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(@NonNull Intent intent) {
        if (!isAttachedToActivity()) {
            Log.e(TAG, "Attempted to notify ActivityAware plugins of onNewIntent, but no Activity was attached.");
            return;
        }
        activityPluginBinding.onNewIntent(intent);
    }

    /** The binding handed to ActivityAware plugins while an activity is attached. */
    private static class FlutterEngineActivityPluginBinding implements ActivityPluginBinding {
        @NonNull
        private final Activity activity;
        @NonNull
        private final HiddenLifecycleReference hiddenLifecycleReference;
        private final Set<io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener> onRequestPermissionsResultListeners = new LinkedHashSet<>();
        private final Set<io.flutter.plugin.common.PluginRegistry.NewIntentListener> onNewIntentListeners = new LinkedHashSet<>();

        FlutterEngineActivityPluginBinding(@NonNull Activity activity, @NonNull Lifecycle lifecycle) {
            this.activity = activity;
            this.hiddenLifecycleReference = new HiddenLifecycleReference(lifecycle);
        }

        @NonNull
        @Override
        public Activity getActivity() {
            return activity;
        }

        @NonNull
        @Override
        public Object getLifecycle() {
            return hiddenLifecycleReference;
        }

        @Override
        public void addRequestPermissionsResultListener(@NonNull io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            onRequestPermissionsResultListeners.add(listener);
        }

        @Override
        public void removeRequestPermissionsResultListener(@NonNull io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            onRequestPermissionsResultListeners.remove(listener);
        }

        /** Every listener is told; returns whether any handled the result. */
        boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean didConsumeResult = false;
            for (io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener
                    : new ArrayList<>(onRequestPermissionsResultListeners)) {
                didConsumeResult = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || didConsumeResult;
            }
            return didConsumeResult;
        }

        @Override
        public void addOnNewIntentListener(@NonNull io.flutter.plugin.common.PluginRegistry.NewIntentListener listener) {
            onNewIntentListeners.add(listener);
        }

        @Override
        public void removeOnNewIntentListener(@NonNull io.flutter.plugin.common.PluginRegistry.NewIntentListener listener) {
            onNewIntentListeners.remove(listener);
        }

        void onNewIntent(@NonNull Intent intent) {
            for (io.flutter.plugin.common.PluginRegistry.NewIntentListener listener : new ArrayList<>(onNewIntentListeners)) {
                listener.onNewIntent(intent);
            }
        }
    }
}
