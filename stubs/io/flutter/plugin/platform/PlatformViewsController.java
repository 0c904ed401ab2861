// Stands in for the Flutter embedding's PlatformViewsController (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.platform;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's platform views: the registry of view factories, and the system channel
 * "flutter/platform_views" on which Dart creates ({@code create {id, viewType, params}}) and disposes
 * ({@code dispose {id}}) views.
 */
public class PlatformViewsController implements PlatformViewRegistry {
    private static final String TAG = "PlatformViewsController";

    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public PlatformViewsController(@NonNull Context context, @NonNull BinaryMessenger messenger) {
        this.context = context;
        new MethodChannel(messenger, "flutter/platform_views").setMethodCallHandler(this::onMethodCall);
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    @Nullable
    public PlatformView getPlatformViewById(int viewId) {
        return views.get(viewId);
    }

    private void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "create": {
                final int id = call.<Integer>argument("id");
                final String viewType = call.argument("viewType");
                final PlatformViewFactory factory = factories.get(viewType);
                if (factory == null) {
                    result.error("error", "Trying to create a platform view of unregistered type: " + viewType, null);
                    return;
                }
                if (views.containsKey(id)) {
                    result.error("error", "Trying to create an already created platform view, view id: " + id, null);
                    return;
                }
                try {
                    views.put(id, factory.create(context, id, call.argument("params")));
                } catch (RuntimeException e) {
                    Log.e(TAG, "Failed to create platform view " + viewType, e);
                    result.error("error", e.toString(), null);
                    return;
                }
                result.success(null);
                return;
            }
            case "dispose": {
                final PlatformView view = views.remove(call.<Integer>argument("id"));
                if (view != null) {
                    view.dispose();
                }
                result.success(null);
                return;
            }
            default:
                result.notImplemented();
        }
    }
}
