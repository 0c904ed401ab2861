// Stands in for the Flutter embedding's v1 FlutterView (Flutter embedding, not served on Maven Central).
package io.flutter.view;

import android.content.Context;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * The v1 view that shows a Flutter UI. As a BinaryMessenger it forwards to the DartExecutor of the
 * engine behind it, so channels built on the view are the engine's channels.
 */
public class FlutterView extends SurfaceView implements BinaryMessenger {
    private final DartExecutor dartExecutor;

    public FlutterView(@NonNull Context context, @NonNull DartExecutor dartExecutor) {
        super(context);
        this.dartExecutor = dartExecutor;
    }

    @NonNull
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    @Override
    public void send(@NonNull String channel, @Nullable Object message) {
        dartExecutor.send(channel, message);
    }

    @Override
    public void send(@NonNull String channel, @Nullable Object message, @Nullable BinaryReply callback) {
        dartExecutor.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(@NonNull String channel, @Nullable BinaryMessageHandler handler) {
        dartExecutor.setMessageHandler(channel, handler);
    }
}
