/*
 * Builds three shared executors lazily. Each Supplier is memoized, so the first get creates the
 * pool or thread and every later get returns that same instance. Both pools take their threads
 * from namedFactory.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import android.os.HandlerThread;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared threads, each made on first use: an unbounded pool for blocking IO (also the
 * OkHttp dispatchers' executor), a pool sized to the CPUs for computation, and one started
 * background HandlerThread for light work posted through a Handler.
 */
public class ThreadPools {

    public static final Supplier<ExecutorService> IO_THREAD_POOL = Suppliers.memoize(new Supplier<ExecutorService>() {
        @Override
        public ExecutorService get() {
            // Core size 0 with a SynchronousQueue means no task ever waits in a queue. Each
            // submission goes to an idle thread or a new one, and a thread idle for 60 seconds
            // ends.
            return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), namedFactory("io"));
        }
    });

    public static final Supplier<ExecutorService> COMPUTATION_THREAD_POOL = Suppliers.memoize(new Supplier<ExecutorService>() {
        @Override
        public ExecutorService get() {
            // Gives at least two threads even on a single-CPU device; a 4-CPU device gets 4.
            return Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()),
                    namedFactory("computation"));
        }
    });

    public static final Supplier<HandlerThread> LIGHT_WORK_BG_THREAD = Suppliers.memoize(new Supplier<HandlerThread>() {
        @Override
        public HandlerThread get() {
            HandlerThread thread = new HandlerThread("light-work-bg");
            // Started before it is returned, so a Handler can be built on its Looper right away.
            thread.start();
            return thread;
        }
    });

    private static ThreadFactory namedFactory(final String name) {
        // Each factory has its own counter, so names run io-1, io-2 separately from computation-1.
        // Daemon threads do not keep the JVM alive.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
