package async;

import com.quavatro.cyvozo.logger.IKLog;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A value computed on an executor, with steps that run once it is there. Each step gets the value
 * in an AtomicReference, so a null value is handed on too. A step that throws is logged and ends
 * the chain.
 */
public final class AsyncTask<T> {
    public static final String TAG = "AsyncTask";

    private final CompletableFuture<AtomicReference<T>> future;
    private final Executor callbackExecutor;

    private AsyncTask(CompletableFuture<AtomicReference<T>> future, Executor callbackExecutor) {
        this.future = future;
        this.callbackExecutor = callbackExecutor;
        future.exceptionally(e -> {
            IKLog.e(TAG, "task failed", e);
            return null;
        });
    }

    /**
     * Runs supplier on executor; later steps run on callbackExecutor, or right after on the same
     * thread when it is null.
     */
    public static <T> AsyncTask<T> supplyAsync(Supplier<T> supplier, Executor executor, Executor callbackExecutor) {
        return new AsyncTask<>(CompletableFuture.supplyAsync(() -> new AtomicReference<>(supplier.get()), executor), callbackExecutor);
    }

    public <R> AsyncTask<R> thenApply(Function<AtomicReference<T>, R> step) {
        Function<AtomicReference<T>, AtomicReference<R>> wrapped = value -> new AtomicReference<>(step.apply(value));
        return new AsyncTask<>(callbackExecutor == null ? future.thenApply(wrapped)
                : future.thenApplyAsync(wrapped, callbackExecutor), callbackExecutor);
    }
}
