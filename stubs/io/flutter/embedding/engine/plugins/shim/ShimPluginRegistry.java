// Stands in for the Flutter embedding's ShimPluginRegistry (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine.plugins.shim;

import androidx.annotation.NonNull;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lets v1 plugins (registerWith(Registrar)) run on a v2 FlutterEngine. Creating it adds one
 * {@link ShimRegistrarAggregate} to the engine's plugins, which hands the engine and activity
 * bindings on to every registrar handed out.
 */
public class ShimPluginRegistry implements PluginRegistry {
    private static final String TAG = "ShimPluginRegistry";

    private final FlutterEngine flutterEngine;
    private final Map<String, Object> pluginMap = new HashMap<>();
    private final ShimRegistrarAggregate shimRegistrarAggregate;

    public ShimPluginRegistry(@NonNull FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
        this.shimRegistrarAggregate = new ShimRegistrarAggregate();
        this.flutterEngine.getPlugins().add(shimRegistrarAggregate);
    }

    @NonNull
    @Override
    public Registrar registrarFor(@NonNull String pluginKey) {
        Log.d(TAG, "Creating plugin Registrar for '" + pluginKey + "'");
        if (pluginMap.containsKey(pluginKey)) {
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        }
        pluginMap.put(pluginKey, null);
        final ShimRegistrar registrar = new ShimRegistrar(pluginKey);
        shimRegistrarAggregate.addPlugin(registrar);
        return registrar;
    }

    @Override
    public boolean hasPlugin(@NonNull String pluginKey) {
        return pluginMap.containsKey(pluginKey);
    }

    /** The one engine plugin behind all registrars: forwards the engine's callbacks to each. */
    private static class ShimRegistrarAggregate implements FlutterPlugin, ActivityAware {
        private final Set<ShimRegistrar> shimRegistrars = new LinkedHashSet<>();
        private FlutterPluginBinding flutterPluginBinding;
        private ActivityPluginBinding activityPluginBinding;

        public void addPlugin(@NonNull ShimRegistrar shimRegistrar) {
            shimRegistrars.add(shimRegistrar);
            if (flutterPluginBinding != null) {
                shimRegistrar.onAttachedToEngine(flutterPluginBinding);
            }
            if (activityPluginBinding != null) {
                shimRegistrar.onAttachedToActivity(activityPluginBinding);
            }
        }

        @Override
        public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
            flutterPluginBinding = binding;
            for (ShimRegistrar shimRegistrar : shimRegistrars) {
                shimRegistrar.onAttachedToEngine(binding);
            }
        }

        @Override
        public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
            for (ShimRegistrar shimRegistrar : shimRegistrars) {
                shimRegistrar.onDetachedFromEngine(binding);
            }
            flutterPluginBinding = null;
            activityPluginBinding = null;
        }

        @Override
        public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
            activityPluginBinding = binding;
            for (ShimRegistrar shimRegistrar : shimRegistrars) {
                shimRegistrar.onAttachedToActivity(binding);
            }
        }

        @Override
        public void onDetachedFromActivityForConfigChanges() {
            for (ShimRegistrar shimRegistrar : shimRegistrars) {
                shimRegistrar.onDetachedFromActivityForConfigChanges();
            }
            activityPluginBinding = null;
        }

        @Override
        public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
            activityPluginBinding = binding;
            for (ShimRegistrar shimRegistrar : shimRegistrars) {
                shimRegistrar.onReattachedToActivityForConfigChanges(binding);
            }
        }

        @Override
        public void onDetachedFromActivity() {
            for (ShimRegistrar shimRegistrar : shimRegistrars) {
                shimRegistrar.onDetachedFromActivity();
            }
            activityPluginBinding = null;
        }
    }
}
