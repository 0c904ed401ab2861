// Stands in for the Flutter embedding's io.flutter.Log (Flutter embedding, not served on Maven Central).
package io.flutter;

import androidx.annotation.NonNull;

/** Flutter's log facade: forwards to android.util.Log. */
public final class Log {
    private Log() {
    }

    public static void d(@NonNull String tag, @NonNull String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(@NonNull String tag, @NonNull String message) {
        android.util.Log.i(tag, message);
    }

    public static void w(@NonNull String tag, @NonNull String message) {
        android.util.Log.w(tag, message);
    }

    public static void e(@NonNull String tag, @NonNull String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(@NonNull String tag, @NonNull String message, @NonNull Throwable tr) {
        android.util.Log.e(tag, message, tr);
    }
}
