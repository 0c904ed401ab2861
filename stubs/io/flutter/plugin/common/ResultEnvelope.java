// Stands in for the Flutter embedding's success/error envelopes of MethodCodec (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What the real MethodCodec encodes as a success or error envelope: the reply to a method call and
 * each event of an event channel. A null envelope stands for "not implemented" (method reply) or
 * "end of stream" (event), as the empty message does in the real embedding.
 */
public final class ResultEnvelope {
    public final boolean isError;
    @Nullable
    public final Object result;
    @Nullable
    public final String errorCode;
    @Nullable
    public final String errorMessage;
    @Nullable
    public final Object errorDetails;

    private ResultEnvelope(boolean isError, Object result, String errorCode, String errorMessage, Object errorDetails) {
        this.isError = isError;
        this.result = result;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetails = errorDetails;
    }

    @NonNull
    public static ResultEnvelope success(@Nullable Object result) {
        return new ResultEnvelope(false, result, null, null, null);
    }

    @NonNull
    public static ResultEnvelope error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
        return new ResultEnvelope(true, null, errorCode, errorMessage, errorDetails);
    }

    @Override
    public String toString() {
        return isError
                ? "error(" + errorCode + ", " + errorMessage + ", " + errorDetails + ")"
                : "success(" + result + ")";
    }
}
