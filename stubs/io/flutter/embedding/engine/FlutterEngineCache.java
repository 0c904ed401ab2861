// Stands in for the Flutter embedding's FlutterEngineCache (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/** Process-wide engines kept under ids, so activities can share a running engine. */
public class FlutterEngineCache {
    private static volatile FlutterEngineCache instance;

    private final Map<String, FlutterEngine> cachedEngines = new HashMap<>();

    @NonNull
    public static FlutterEngineCache getInstance() {
        if (instance == null) {
            synchronized (FlutterEngineCache.class) {
                if (instance == null) {
                    instance = new FlutterEngineCache();
                }
            }
        }
        return instance;
    }

    FlutterEngineCache() {
    }

    public boolean contains(@NonNull String engineId) {
        return cachedEngines.containsKey(engineId);
    }

    @Nullable
    public FlutterEngine get(@NonNull String engineId) {
        return cachedEngines.get(engineId);
    }

    /** Keeps the engine under the id, replacing any other; a null engine removes the id. */
    public void put(@NonNull String engineId, @Nullable FlutterEngine engine) {
        if (engine != null) {
            cachedEngines.put(engineId, engine);
        } else {
            cachedEngines.remove(engineId);
        }
    }

    public void remove(@NonNull String engineId) {
        put(engineId, null);
    }

    /** Forgets every engine (without destroying them). */
    public void clear() {
        cachedEngines.clear();
    }
}
