// Stands in for the Flutter embedding's StandardMessageCodec (Flutter embedding, not served on Maven Central).
// Messages stay Java objects in the stand-in (maps, lists, strings, numbers, as the real codec hands them over),
// so the codec encodes nothing; Pigeon codecs subclass it.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
