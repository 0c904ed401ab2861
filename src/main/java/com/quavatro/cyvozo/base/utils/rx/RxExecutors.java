/*
 * Runs tasks on RxJava's io or computation scheduler, with a new worker for each request. Every
 * method creates a worker, schedules the task on it and returns the worker as a Subscription, so
 * unsubscribing cancels work that has not run yet. One-shot tasks also release their worker once
 * they finish.
 */
package com.quavatro.cyvozo.base.utils.rx;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 线程池提供线程功能
 */
public enum RxExecutors implements Executor {
    Io {
        @Override
        public Scheduler.Worker createWorker() {
            return Schedulers.io().createWorker();
        }
    },
    Computation {
        @Override
        public Scheduler.Worker createWorker() {
            return Schedulers.computation().createWorker();
        }
    };

    /**
     * Each call must return a new worker, because every scheduling method either unsubscribes the
     * worker it gets or hands it to the caller.
     */
    public abstract Scheduler.Worker createWorker();

    @Override
    public void execute(Runnable runnable) {
        submit(RxAdapters.call(runnable));
    }

    public Subscription submit(Action0 action) {
        Scheduler.Worker worker = createWorker();
        worker.schedule(thenRelease(worker, action));
        return worker;
    }

    /**
     * Wraps the action so the worker is unsubscribed once the action has run. The unsubscribe sits
     * in a finally block, so an action that throws still releases the worker; without this, each
     * one-shot call would leave a worker alive.
     */
    private static Action0 thenRelease(final Scheduler.Worker worker, final Action0 action) {
        return new Action0() {
            @Override
            public void call() {
                try {
                    action.call();
                } finally {
                    worker.unsubscribe();
                }
            }
        };
    }

    public Subscription submit(Runnable task) {
        return submit(RxAdapters.call(task));
    }

    public Subscription schedulePeriodically(Runnable task, int initialDelay, int delay, TimeUnit timeUnit) {
        return schedulePeriodically(RxAdapters.call(task), initialDelay, delay, timeUnit);
    }

    /**
     * The task is not wrapped in thenRelease because it repeats, so the worker lives until the
     * caller unsubscribes the returned Subscription.
     */
    public Subscription schedulePeriodically(Action0 task, int initialDelay, int delay, TimeUnit timeUnit) {
        Scheduler.Worker worker = createWorker();
        worker.schedulePeriodically(task, initialDelay, delay, timeUnit);
        return worker;
    }

    public Subscription delay(Runnable task, int time, TimeUnit timeUnit) {
        return delay(RxAdapters.call(task), time, timeUnit);
    }

    public Subscription delay(Action0 task, int time, TimeUnit timeUnit) {
        Scheduler.Worker worker = createWorker();
        worker.schedule(thenRelease(worker, task), time, timeUnit);
        return worker;
    }
}
