package case_.do_.do_.anr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.crash.CrashSdk;

import cn.rongcloud.wrapper.watchdog.ApplicationNotResponding;

import io.rong.common.fwlog.FwLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The watchdog CrashSdk starts when xCrash's ANR capture is off, with its reporter. */
@RunWith(RobolectricTestRunner.class)
public class AnrWatchdogTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aMainLooperBlockedFiveSecondsIsReportedOnceWithItsStack() throws Exception {
        List<String> logged = new CopyOnWriteArrayList<>();
        CrashSdk.getInstance().reportLogger = (code, tag, title, body) -> logged.add(tag);
        AnrWatchdog watchdog = new AnrWatchdog(new AnrReporter(), RuntimeEnvironment.getApplication());
        watchdog.start();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        waitFor(() -> !main.isIdle());

        ShadowSystemClock.advanceBy(Duration.ofMillis(4900));
        Thread.sleep(300);
        assertTrue(FwLog.written.isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        waitFor(() -> !FwLog.written.isEmpty());
        FwLog.Record anr = FwLog.written.get(0);
        assertEquals("L-crash_anr-S", anr.tag);
        String stacks = (String) anr.args[anr.args.length - 1];
        assertFalse(stacks.startsWith(ApplicationNotResponding.class.getName()));
        assertTrue(stacks.contains(AnrWatchdogTest.class.getName()));
        waitFor(() -> !logged.isEmpty());
        assertEquals(List.of("L-crash_anr-S"), logged);

        // Still blocked: no second report; once the looper runs, the watchdog posts its next tick.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Thread.sleep(300);
        assertEquals(1, FwLog.written.size());
        main.idle();
        waitFor(() -> !main.isIdle());
        watchdog.interrupt();
        watchdog.join();
    }
}
