package com.obronix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obronix.common.atom.api.AtomService;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.network.api.NvwaNetworkService;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.utils.IKComponentInstaller;
import com.talrivan.cupid.utils.PrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sdk.lifecycle.callback.AppLifecycleListener;
import app.sdk.lifecycle.registry.ServiceRegistry;
import bootstrap.core.AppBootstrap;

/** The components of assets/components.json, installed when the app starts with consent. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsStartTest {

    /** The service each component registers, by component class. */
    private static final Map<String, Class<?>> SERVICE_OF = new HashMap<>();

    static {
        SERVICE_OF.put("com.obronix.common.atom.AtomComponent", AtomService.class);
        SERVICE_OF.put("com.obronix.common.channelconfig.ChannelConfigComponent", ChannelConfigService.class);
        SERVICE_OF.put("com.obronix.common.serviceinfo.ServiceInfoComponent", ServiceInfoService.class);
        SERVICE_OF.put("com.obronix.common.network.NetworkComponent", NvwaNetworkService.class);
        SERVICE_OF.put("com.obronix.common.newconnection.NewConnectionComponent", NewConnectionService.class);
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
        assertFalse(components.isEmpty());
        assertEquals(components, IKComponentInstaller.getInstance().mComponents);
        List<String> installed = new ArrayList<>();
        for (AppLifecycleListener component : components) {
            installed.add(component.getClass().getName());
        }
        for (Map.Entry<String, Class<?>> entry : SERVICE_OF.entrySet()) {
            assertTrue(entry.getKey(), installed.contains(entry.getKey()));
            assertNotNull(entry.getValue().getName(), ServiceRegistry.getInstance().getService(entry.getValue()));
        }
        assertSame(RuntimeEnvironment.getApplication(), GlobalContext.getApplication());
        AtomService atom = ServiceRegistry.getInstance().getService(AtomService.class);
        Map<String, String> params = atom.getAtomParamsAsMap();
        assertFalse(params.get("ua").isEmpty());
        assertEquals(AtomManager.getInstance().getAtomModel().osversion, params.get("osversion"));
        ChannelConfigService channel = ServiceRegistry.getInstance().getService(ChannelConfigService.class);
        // The apk has no channel entry here: the default channel.
        assertEquals("3000000000000000", params.get("lc"));
        assertEquals(channel.getChannelCode(), params.get("cc"));

        // A second start in the same process installs nothing again (a second register would throw).
        CupidLauncher.onAppCreate();
        assertEquals(components, IKComponentInstaller.getInstance().mComponents);

        Recorder recorder = new Recorder();
        IKComponentInstaller.getInstance().mComponents.add(recorder);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        main.start();
        assertEquals(java.util.Arrays.asList("firstActivity", "foreground", "background", "foreground"), recorder.calls);
    }
}
