// Stands in for the Flutter embedding's MessageCodec (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.common;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/** Encodes messages to bytes and back. */
public interface MessageCodec<T> {
    @Nullable
    ByteBuffer encodeMessage(@Nullable T message);

    @Nullable
    T decodeMessage(@Nullable ByteBuffer message);
}
