// Stands in for the Flutter embedding's MethodCall (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.Map;

/** A method call from Dart (or to Dart): the method name and its arguments. */
public final class MethodCall {
    /** The name of the called method. */
    public final String method;
    /** The arguments, as the codec hands them over: null, a value, a List or a Map. */
    public final Object arguments;

    public MethodCall(@NonNull String method, @Nullable Object arguments) {
        if (method == null) {
            throw new NullPointerException("method must not be null");
        }
        this.method = method;
        this.arguments = arguments;
    }

    /** The arguments cast to the type the caller expects. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T arguments() {
        return (T) arguments;
    }

    /**
     * The value of one argument when the arguments are a Map or a JSONObject; null when there are
     * no arguments.
     *
     * @throws ClassCastException if the arguments are neither a Map nor a JSONObject.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T argument(@NonNull String key) {
        if (arguments == null) {
            return null;
        } else if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        } else if (arguments instanceof JSONObject) {
            return (T) ((JSONObject) arguments).opt(key);
        } else {
            throw new ClassCastException();
        }
    }

    /**
     * Whether the arguments (a Map or a JSONObject) hold the key.
     *
     * @throws ClassCastException if the arguments are neither a Map nor a JSONObject.
     */
    public boolean hasArgument(@NonNull String key) {
        if (arguments == null) {
            return false;
        } else if (arguments instanceof Map) {
            return ((Map<?, ?>) arguments).containsKey(key);
        } else if (arguments instanceof JSONObject) {
            return ((JSONObject) arguments).has(key);
        } else {
            throw new ClassCastException();
        }
    }

    @Override
    public String toString() {
        return method + "(" + arguments + ")";
    }
}
