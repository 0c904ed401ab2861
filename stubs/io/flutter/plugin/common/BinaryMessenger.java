// Stands in for the Flutter embedding's BinaryMessenger (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The messenger between Java and Dart. In this stand-in only basic messages are bytes (the
 * ByteBuffer their channel's codec writes); method calls and stream events stay Java objects (a
 * {@link MethodCall} for method calls, a {@link ResultEnvelope} for method replies and stream
 * events), so the payload type is Object where the real embedding has ByteBuffer. The one
 * implementation is the engine's DartExecutor.
 */
public interface BinaryMessenger {

    /** Sends a message to Dart on the named channel, expecting no reply. */
    void send(@NonNull String channel, @Nullable Object message);

    /** Sends a message to Dart on the named channel; the callback gets Dart's reply, if any. */
    void send(@NonNull String channel, @Nullable Object message, @Nullable BinaryReply callback);

    /** Registers the handler for messages from Dart on the named channel; null unregisters it. */
    void setMessageHandler(@NonNull String channel, @Nullable BinaryMessageHandler handler);

    /** Handles messages from Dart on one channel. */
    interface BinaryMessageHandler {
        void onMessage(@Nullable Object message, @NonNull BinaryReply reply);
    }

    /** The reply to one message; may be used once only. */
    interface BinaryReply {
        void reply(@Nullable Object reply);
    }
}
