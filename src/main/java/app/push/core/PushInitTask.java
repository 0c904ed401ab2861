/*
 * Runnable that performs SDK init once: it fills PushCore from InitParams, creates the PushSession
 * and, when auto-connect is set, queues a retrying connect with no callback.
 */
package app.push.core;

import java.lang.ref.WeakReference;

public class PushInitTask implements Runnable {
    public final PushCore core;
    public final InitParams params;

    public PushInitTask(PushCore core, InitParams params) {
        this.core = core; this.params = params;
    }

    @Override
    public void run() {
        // A second init returns here, leaving the first context and flags in place.
        if (core.initStarted) return;
        core.initStarted = true;
        core.contextRef = new WeakReference<>(params.context);
        core.connectPending = params.autoConnect;
        core.pushHandler = new PushSession(params.context);
        if (core.connectPending) {
            core.runWhenInitialized(new ConnectTask(core, null, true), null);
        }
    }
}
