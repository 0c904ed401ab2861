package app.codec;

// Marker for the packet codec handlers.
public interface MessageCodec2 {
}
