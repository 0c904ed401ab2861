package app.push.core;

/**
 * Result of a push client call.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorMessage);
}
