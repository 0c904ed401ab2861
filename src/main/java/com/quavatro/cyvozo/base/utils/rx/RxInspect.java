/*
 * Registers identity hooks with RxJavaHooks for the computation, io and new-thread schedulers.
 * Each hook returns the scheduler it receives, so scheduling behaves as it would with no hook. Any
 * hook already set for those three schedulers is replaced.
 */
package com.quavatro.cyvozo.base.utils.rx;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;

public class RxInspect {
    // Installs pass-through scheduler hooks.
    public static void inspect() {
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return scheduler;
            }
        });
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return scheduler;
            }
        });
        RxJavaHooks.setOnNewThreadScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return scheduler;
            }
        });
    }
}
