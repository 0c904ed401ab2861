package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import crash.report.dispatch.CrashRegistry;

import io.rong.common.fwlog.FwLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import xcrash.TombstoneManager;

/** The crash SDK as the IM SDK starts it: xCrash's Java handler, tombstones, the delayed report. */
@RunWith(RobolectricTestRunner.class)
public class CrashSdkTest {
    private final List<Throwable> rethrown = new ArrayList<>();

    private void crashInAThread(String frameClass) throws InterruptedException {
        RuntimeException error = new IllegalStateException("boom");
        error.setStackTrace(new StackTraceElement[]{new StackTraceElement(frameClass, "run", "X.java", 7)});
        Thread thread = new Thread(() -> { throw error; });
        thread.start();
        thread.join();
        assertEquals(error, rethrown.get(rethrown.size() - 1));
    }

    private static void reportAfterTheDelay() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        CountDownLatch drained = new CountDownLatch(1);
        CrashRegistry.executor.execute(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
    }

    private static List<FwLog.Record> javaCrashesLogged() {
        List<FwLog.Record> javaCrashes = new ArrayList<>();
        for (FwLog.Record r : FwLog.written) {
            if (r.tag.equals("L-crash_java-S")) javaCrashes.add(r);
        }
        return javaCrashes;
    }

    @Test
    public void aCrashBecomesATombstoneAndOnlyTheImSdksCrashesAreLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> rethrown.add(e));
        // A debuggable build also keeps each crash as parsed JSON beside the tombstone.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        CrashSdk sdk = CrashSdk.getInstance();
        sdk.initWithLogger(app, (code, tag, title, body) -> { });
        assertTrue(sdk.initialized);
        assertTrue(sdk.anrWatchdog.isAlive());
        Thread.UncaughtExceptionHandler xcrash = Thread.getDefaultUncaughtExceptionHandler();
        assertEquals("xcrash.JavaCrashHandler", xcrash.getClass().getName());

        crashInAThread("io.rong.imlib.RongIMClient");
        File[] tombstones = TombstoneManager.getJavaTombstones();
        assertEquals(1, tombstones.length);
        assertEquals(new File(app.getFilesDir(), "rongcloud/tombstones"), tombstones[0].getParentFile());
        assertTrue(new String(Files.readAllBytes(tombstones[0].toPath())).contains("crash_uuid:"));
        File[] debug = tombstones[0].getParentFile().listFiles((dir, name) -> name.endsWith("_L-crash_java-S_debug.json"));
        assertEquals(1, debug.length);
        assertTrue(new JSONObject(new String(Files.readAllBytes(debug[0].toPath()))).getString("java stacktrace").contains("boom"));

        reportAfterTheDelay();
        assertEquals(1, javaCrashesLogged().size());
        Object[] values = javaCrashesLogged().get(0).args;
        assertEquals(15, values.length);
        assertTrue(((String) values[14]).contains("io.rong.imlib.RongIMClient.run"));
        assertEquals(0, TombstoneManager.getJavaTombstones().length);

        // xCrash hands on to the handler it replaced; as a new process would, it is put back for a
        // crash outside the IM SDK, which the next init's report deletes without a write.
        Thread.setDefaultUncaughtExceptionHandler(xcrash);
        crashInAThread("com.talrivan.cupid.Other");
        assertEquals(1, TombstoneManager.getJavaTombstones().length);
        sdk.init(app, "5.1", "");
        reportAfterTheDelay();
        assertEquals(1, javaCrashesLogged().size());
        assertEquals(0, TombstoneManager.getJavaTombstones().length);
    }
}
