package app.push.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push client's work thread: its tasks run one after another.
 */
public final class PushThreads {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService getExecutorService() {
        return EXECUTOR;
    }
}
