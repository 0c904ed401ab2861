package com.obronix.common.core.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obronix.common.core.impl.NvwaSdkConfigSwitch;
import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The nvwa crash handler, installed when the app attaches its components. */
@RunWith(RobolectricTestRunner.class)
public class NvwaCrashHandlerTest {

    private final Thread.UncaughtExceptionHandler previous = NvwaCrashHandler.getInstance().mDefaultHandler;

    @After
    public void switchOff() {
        NvwaSdkConfigSwitch.getInstance().crash_log_switch = 0;
        NvwaCrashHandler.getInstance().mDefaultHandler = previous;
    }

    @Test
    public void sdkCrashesAreReportedWhenSwitchedOnOthersGoToThePreviousHandler() {
        NvwaCrashHandler handler = NvwaCrashHandler.getInstance();
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
        List<Throwable> passedOn = new ArrayList<>();
        handler.mDefaultHandler = (thread, e) -> passedOn.add(e);

        RuntimeException sdkCrash = new RuntimeException("sdk");
        sdkCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.obronix.common.X", "run", "X.java", 1)});
        RuntimeException appCrash = new RuntimeException("app");
        appCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.talrivan.cupid.Y", "run", "Y.java", 1)});

        // Switch off: every crash goes on.
        handler.uncaughtException(Thread.currentThread(), sdkCrash);
        assertEquals(1, passedOn.size());

        // Switch on: the SDK's crash is reported and still passed on, the app's goes on.
        NvwaSdkConfigSwitch.getInstance().crash_log_switch = 1;
        handler.uncaughtException(Thread.currentThread(), sdkCrash);
        assertEquals(2, passedOn.size());
        handler.uncaughtException(Thread.currentThread(), appCrash);
        assertSame(appCrash, passedOn.get(2));
        assertTrue(handler.infos.containsKey("MODEL"));
    }
}
