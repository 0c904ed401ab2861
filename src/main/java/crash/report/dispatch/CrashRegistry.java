/*
 * Holds one reporter per crash kind and runs them in order: Java, native, then ANR. reportAsync
 * queues a full pass on a single background thread, so passes queued that way run one after
 * another and do not share a reporter's record field at the same time.
 */
package crash.report.dispatch;

import crash.report.data.AnrCrashReporter;
import crash.report.data.JavaCrashReporter;
import crash.report.data.NativeCrashReporter;

import case_.do_.do_.device.ErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class CrashRegistry {

    public static final List<CrashDataReporter> reporters = new ArrayList<>();

    public static final Executor executor = Executors.newSingleThreadExecutor();

    static {
        reporters.add(new JavaCrashReporter());
        reporters.add(new NativeCrashReporter());
        reporters.add(new AnrCrashReporter());
    }


    public static void reportAll() {
        dispatchAll();
    }

    public static void dispatchAll() {
        if (reporters.isEmpty()) {
            ErrorReporter.logWarning("crash report not register!");
            return;
        }
        for (final CrashDataReporter<?> r : reporters) {
            r.processTombstones();
        }
    }

    public static void reportAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception from any reporter ends this pass quietly and skips the later
                    // reporters, while the executor stays usable for later passes.
                    reportAll();
                } catch (Exception ignore) {
                }
            }
        });
    }
}
