/*
 * Registers a global RxJavaPlugins schedulers hook that moves RxJava's computation and io
 * schedulers onto executors from ThreadPools, while new-thread keeps its default. It should run
 * once, before Schedulers is first used, because a second registration throws
 * IllegalStateException.
 */
package com.quavatro.cyvozo.base.utils.rx;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;

import rx.Scheduler;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

public class RxSchedulersAdaption {
    public static void optimizeSchedulerForAndroid() {
        RxJavaPlugins.getInstance().registerSchedulersHook(new RxJavaSchedulersHook() {
            @Override
            public Scheduler getComputationScheduler() {
                // Wraps whatever executor the pool reference returns in an RxJava Scheduler.
                return Schedulers.from(ThreadPools.COMPUTATION_THREAD_POOL.get());
            }

            @Override
            public Scheduler getIOScheduler() {
                return Schedulers.from(ThreadPools.IO_THREAD_POOL.get());
            }
        });
    }
}
