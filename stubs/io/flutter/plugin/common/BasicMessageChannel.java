// Stands in for the Flutter embedding's BasicMessageChannel (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.Log;

import java.nio.ByteBuffer;

/**
 * A named channel for plain messages (Pigeon's channels). Messages cross as the bytes of the channel's
 * codec, both ways: what Java sends and replies is encoded, what Dart sends and replies is decoded.
 */
public final class BasicMessageChannel<T> {
    private static final String TAG = "BasicMessageChannel#";

    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(@NonNull BinaryMessenger messenger, @NonNull String name, @NonNull MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends a message to Dart, expecting no reply. */
    public void send(@Nullable T message) {
        send(message, null);
    }

    /** Sends a message to Dart; the callback gets Dart's reply. */
    public void send(@Nullable T message, @Nullable final Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message), callback == null ? null : reply -> {
            try {
                callback.reply(codec.decodeMessage((ByteBuffer) reply));
            } catch (RuntimeException e) {
                Log.e(TAG + name, "Failed to handle message reply", e);
            }
        });
    }

    /** Registers the handler for messages from Dart on this channel; null unregisters it. */
    public void setMessageHandler(@Nullable final MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, callback) -> {
            try {
                handler.onMessage(codec.decodeMessage((ByteBuffer) message), reply -> callback.reply(codec.encodeMessage(reply)));
            } catch (RuntimeException e) {
                Log.e(TAG + name, "Failed to handle message", e);
                callback.reply(null);
            }
        });
    }

    /** Handles messages from Dart. */
    public interface MessageHandler<T> {
        void onMessage(@Nullable T message, @NonNull Reply<T> reply);
    }

    /** A reply to one message. */
    public interface Reply<T> {
        void reply(@Nullable T reply);
    }
}
