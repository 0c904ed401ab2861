// Stands in for the Flutter embedding's MessageCodec (Flutter embedding, not served on Maven Central).
// Messages stay Java objects in the stand-in, so a codec only names the message type a channel carries.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
