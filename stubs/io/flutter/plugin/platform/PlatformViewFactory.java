// Stands in for the Flutter embedding's PlatformViewFactory (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.platform;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.MessageCodec;

/** Makes the platform views of one view type. */
public abstract class PlatformViewFactory {
    private final MessageCodec<Object> createArgsCodec;

    /** @param createArgsCodec the codec of the creation params (messages stay Java objects here) */
    public PlatformViewFactory(@Nullable MessageCodec<Object> createArgsCodec) {
        this.createArgsCodec = createArgsCodec;
    }

    /** @param args the creation params Dart passed, as the codec hands them over */
    @NonNull
    public abstract PlatformView create(Context context, int viewId, @Nullable Object args);
}
