// Stands in for the Flutter embedding's v1 io.flutter.app.FlutterActivity (Flutter embedding, not served on Maven Central).
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterView;

/**
 * The v1 Flutter activity: shows a FlutterView over its own engine and registers v1 plugins by key.
 * The view is the messenger of the engine (see {@link FlutterView}); plugin keys are kept by a
 * {@link ShimPluginRegistry} on that engine.
 */
public class FlutterActivity extends Activity implements PluginRegistry {
    @Nullable
    private FlutterEngine flutterEngine;
    @Nullable
    private FlutterView flutterView;
    @Nullable
    private ShimPluginRegistry pluginRegistry;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this, null, false, false);
        flutterView = new FlutterView(this, flutterEngine.getDartExecutor());
        setContentView(flutterView);
        pluginRegistry = new ShimPluginRegistry(flutterEngine);
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null) {
            flutterEngine.destroy();
        }
        super.onDestroy();
    }

    /** The view showing the Flutter UI (null before onCreate); it is also the engine's messenger. */
    @Nullable
    public FlutterView getFlutterView() {
        return flutterView;
    }

    @NonNull
    @Override
    public Registrar registrarFor(@NonNull String pluginKey) {
        return pluginRegistry.registrarFor(pluginKey);
    }

    @Override
    public boolean hasPlugin(@NonNull String key) {
        return pluginRegistry != null && pluginRegistry.hasPlugin(key);
    }
}
