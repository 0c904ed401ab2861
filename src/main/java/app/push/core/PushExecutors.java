/*
 * Singleton that fetches the Executor and ExecutorService from PushThreads once, when the class
 * initializes, and exposes them as final fields.
 */
package app.push.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class PushExecutors {
    public static final PushExecutors INSTANCE = new PushExecutors();

    public final Executor executor;

    public final ExecutorService executorService;

    public PushExecutors() {
        executor = PushThreads.getExecutor();
        executorService = PushThreads.getExecutorService();
    }

}
