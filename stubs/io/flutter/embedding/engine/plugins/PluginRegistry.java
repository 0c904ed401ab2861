// Stands in for the Flutter embedding's engine PluginRegistry (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine.plugins;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The plugins of one FlutterEngine, one per plugin class. */
public interface PluginRegistry {

    /** Adds and attaches a plugin; a plugin whose class is already added is ignored. */
    void add(@NonNull FlutterPlugin plugin);

    boolean has(@NonNull Class<? extends FlutterPlugin> pluginClass);

    @Nullable
    FlutterPlugin get(@NonNull Class<? extends FlutterPlugin> pluginClass);

    /** Detaches and removes the plugin of that class, if any. */
    void remove(@NonNull Class<? extends FlutterPlugin> pluginClass);

    /** Detaches and removes every plugin. */
    void removeAll();
}
