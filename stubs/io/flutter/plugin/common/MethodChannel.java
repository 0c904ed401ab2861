// Stands in for the Flutter embedding's MethodChannel (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.Log;

/**
 * A named channel for method calls between Java and Dart. The handler is registered on the
 * messenger under the channel name; calls from Dart arrive as {@link MethodCall}s, replies go back
 * as {@link ResultEnvelope}s.
 */
public class MethodChannel {
    private static final String TAG = "MethodChannel#";

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(@NonNull BinaryMessenger messenger, @NonNull String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Invokes a method on the Dart side, expecting no reply. */
    public void invokeMethod(@NonNull String method, @Nullable Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Invokes a method on the Dart side; the callback gets Dart's reply. */
    public void invokeMethod(@NonNull String method, @Nullable Object arguments, @Nullable Result callback) {
        messenger.send(name, new MethodCall(method, arguments),
                callback == null ? null : new IncomingResultHandler(callback));
    }

    /** Registers the handler for calls from Dart on this channel; null unregisters it. */
    public void setMethodCallHandler(@Nullable MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingMethodCallHandler(handler));
    }

    /** Handles method calls from Dart. */
    public interface MethodCallHandler {
        void onMethodCall(@NonNull MethodCall call, @NonNull Result result);
    }

    /** The answer to one method call; exactly one of its methods may be called, once. */
    public interface Result {
        void success(@Nullable Object result);

        void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);

        void notImplemented();
    }

    /** Turns Dart's reply to a Java-side invokeMethod into a call on the Result. */
    private final class IncomingResultHandler implements BinaryMessenger.BinaryReply {
        private final Result callback;

        IncomingResultHandler(Result callback) {
            this.callback = callback;
        }

        @Override
        public void reply(@Nullable Object reply) {
            try {
                if (reply == null) {
                    callback.notImplemented();
                } else {
                    ResultEnvelope envelope = (ResultEnvelope) reply;
                    if (envelope.isError) {
                        callback.error(envelope.errorCode, envelope.errorMessage, envelope.errorDetails);
                    } else {
                        callback.success(envelope.result);
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG + name, "Failed to handle method call result", e);
            }
        }
    }

    /** Hands each call from Dart to the handler with a Result that replies through the messenger. */
    private final class IncomingMethodCallHandler implements BinaryMessenger.BinaryMessageHandler {
        private final MethodCallHandler handler;

        IncomingMethodCallHandler(MethodCallHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessage(@Nullable Object message, @NonNull final BinaryMessenger.BinaryReply reply) {
            final MethodCall call = (MethodCall) message;
            try {
                handler.onMethodCall(call, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(ResultEnvelope.success(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(ResultEnvelope.error(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                // As the real channel does: an exception thrown by the handler is Dart's error
                // "error" with the exception's message.
                Log.e(TAG + name, "Failed to handle method call", e);
                reply.reply(ResultEnvelope.error("error", e.getMessage(), null));
            }
        }
    }
}
