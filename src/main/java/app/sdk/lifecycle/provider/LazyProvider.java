/*
 * Provider that calls its delegate on the first getImpl and reuses the result afterwards.
 */
package app.sdk.lifecycle.provider;

public final class LazyProvider<T> implements Provider<T> {
    public final Provider<? extends T> delegate;
    public Object value;

    public LazyProvider(Provider<? extends T> delegate) {
        this.delegate = delegate;
        this.value = null;
    }

    /**
     * get impl object. It thread safety
     *
     * @return a instance.
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized T getImpl() {
        T vv = (T) value;
        // A null result is not cached, so the delegate runs again on the next call.
        if (vv == null) {
            vv = delegate.getImpl();
            value = vv;
        }
        return vv;
    }

}
