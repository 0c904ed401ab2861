/*
 * Supplies an implementation instance through its single method getImpl.
 */
package app.sdk.lifecycle.provider;

public interface Provider<T> {
    T getImpl();
}
