// Stands in for the Flutter embedding's MessageCodec (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.common;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/** Encodes a channel's messages to the bytes that cross between Java and Dart, and decodes them. */
public interface MessageCodec<T> {
    /** The message as bytes (written up to the buffer's position); null for a null message. */
    @Nullable
    ByteBuffer encodeMessage(@Nullable T message);

    /** The message read from bytes (from the buffer's position to its limit); null for no bytes. */
    @Nullable
    T decodeMessage(@Nullable ByteBuffer message);
}
