package app.sdk.lifecycle.provider;

public final class ProviderFactory {
    /**
     * 延迟
     *
     * @param provider 返回impl实现类
     * @param <T>      转为接口类型
     * @return 一个{@link Provider}实现类
     */
    public static <T> Provider<T> lazy(Provider<? extends T> provider) {
        // The delegate is asked again on each call until it returns non-null.
        return new LazyProvider<T>(provider);
    }
}
