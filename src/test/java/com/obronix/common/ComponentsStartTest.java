package com.obronix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.obronix.common.atom.api.AtomService;
import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.SdkState;
import com.talrivan.cupid.utils.IKComponentInstaller;
import com.talrivan.cupid.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.sdk.lifecycle.callback.AppLifecycleListener;
import app.sdk.lifecycle.registry.ServiceRegistry;
import bootstrap.core.AppBootstrap;

/** The components of assets/components.json, installed when the app starts with consent. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsStartTest {

    @After
    public void resetProcessState() {
        SdkState.reset();
    }

    /** Records the lifecycle calls the installer hands on. */
    static class Recorder implements AppLifecycleListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void beforeAppCreate(Application application) {
        }

        @Override
        public void onFirstActivityCreate() {
            calls.add("firstActivity");
        }

        @Override
        public void onAppForeground() {
            calls.add("foreground");
        }

        @Override
        public void onAppBackground() {
            calls.add("background");
        }
    }

    @Test
    public void consentedStartInstallsEachComponentOnceAndHandsItTheAppLifecycle() {
        // The app started without consent: nothing is installed yet.
        assertEquals(0, IKComponentInstaller.getInstance().mComponents.size());
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();

        List<AppLifecycleListener> components = AppBootstrap.getComponents();
        assertEquals(2, components.size());
        assertEquals(components, IKComponentInstaller.getInstance().mComponents);
        assertSame(RuntimeEnvironment.getApplication(), GlobalContext.getApplication());
        AtomService atom = ServiceRegistry.getInstance().getService(AtomService.class);
        Map<String, String> params = atom.getAtomParamsAsMap();
        assertFalse(params.get("ua").isEmpty());
        assertEquals(AtomManager.getInstance().getAtomModel().osversion, params.get("osversion"));

        // A second start in the same process installs nothing again (a second register would throw).
        CupidLauncher.onAppCreate();
        assertEquals(components, IKComponentInstaller.getInstance().mComponents);

        Recorder recorder = new Recorder();
        IKComponentInstaller.getInstance().mComponents.add(recorder);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        main.start();
        assertEquals(java.util.Arrays.asList("firstActivity", "foreground", "background", "foreground"), recorder.calls);
        assertNotNull(ServiceRegistry.getInstance().getService(AtomService.class));
    }
}
