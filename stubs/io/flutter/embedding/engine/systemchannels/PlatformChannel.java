// Stands in for the Flutter embedding's PlatformChannel (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine.systemchannels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * The system channel "flutter/platform": Dart's SystemNavigator and Clipboard calls, handed to the
 * PlatformMessageHandler that the activity's PlatformPlugin sets. This stand-in serves
 * SystemNavigator.pop, Clipboard.setData and Clipboard.getData; other methods are not implemented.
 */
public class PlatformChannel {
    public static final String CHANNEL_NAME = "flutter/platform";

    @NonNull
    public final MethodChannel channel;
    @Nullable
    private PlatformMessageHandler platformMessageHandler;

    private final MethodChannel.MethodCallHandler parsingMethodCallHandler = new MethodChannel.MethodCallHandler() {
        @Override
        public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
            final PlatformMessageHandler handler = platformMessageHandler;
            if (handler == null) {
                // As the real channel does: with no handler (no activity) the call is left unanswered.
                return;
            }
            switch (call.method) {
                case "SystemNavigator.pop":
                    handler.popSystemNavigator();
                    result.success(null);
                    break;
                case "Clipboard.setData":
                    handler.setClipboardData(call.<String>argument("text"));
                    result.success(null);
                    break;
                case "Clipboard.getData": {
                    final CharSequence text = handler.getClipboardData();
                    if (text == null) {
                        result.success(null);
                    } else {
                        final Map<String, Object> data = new HashMap<>();
                        data.put("text", text.toString());
                        result.success(data);
                    }
                    break;
                }
                default:
                    result.notImplemented();
                    break;
            }
        }
    };

    public PlatformChannel(@NonNull DartExecutor dartExecutor) {
        channel = new MethodChannel(dartExecutor, CHANNEL_NAME);
        channel.setMethodCallHandler(parsingMethodCallHandler);
    }

    /** Sets the handler that carries out Dart's platform requests; null drops them. */
    public void setPlatformMessageHandler(@Nullable PlatformMessageHandler platformMessageHandler) {
        this.platformMessageHandler = platformMessageHandler;
    }

    /** Carries out Dart's platform requests on the host activity. */
    public interface PlatformMessageHandler {
        /** Leaves the Flutter UI (Dart's SystemNavigator.pop). */
        void popSystemNavigator();

        /** The text on the clipboard, or null. */
        @Nullable
        CharSequence getClipboardData();

        /** Puts text on the clipboard. */
        void setClipboardData(@NonNull String text);
    }
}
