// Stands in for the Flutter embedding's PlatformView (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.platform;

import android.view.View;

import androidx.annotation.Nullable;

/** An Android view embedded in the Flutter UI. */
public interface PlatformView {
    /** The view to embed. */
    @Nullable
    View getView();

    /** Called when the platform view is removed; releases its resources. */
    void dispose();
}
