/*
 * Registers the channel configuration service when the app starts and passes its licence id,
 * channel code and client version to setLc, setCc and setCv on the atom builder.
 */
package com.obronix.common.channelconfig;

import android.app.Application;

import com.quavatro.cyvozo.atom.AtomManager;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.channelconfig.services.ChannelConfigServiceImpl;

import app.sdk.lifecycle.callback.AppLifecycleListener;
import app.sdk.lifecycle.provider.ProviderFactory;
import app.sdk.lifecycle.registry.ServiceRegistry;
import app.service.channel.ChannelConfigServiceHolder;

public class ChannelConfigComponent implements AppLifecycleListener {

    @Override
    public void beforeAppCreate(Application application) {
        ChannelConfigServiceImpl channelConfigService = new ChannelConfigServiceImpl(application);
        // The same instance that feeds the builder below is wrapped in the holder and registered
        // under the ChannelConfigService interface.
        ServiceRegistry.getInstance().registerService(ChannelConfigService.class, ProviderFactory.lazy(new ChannelConfigServiceHolder(channelConfigService)));
        AtomManager.getInstance().getAtomBuilder()
                .setLc(channelConfigService.getLicenceId())
                .setCc(channelConfigService.getChannelCode())
                .setCv(channelConfigService.getClientVersion()).build();
    }

    /**
     * Only widens the type to the interface; the same object is returned.
     */
    public static ChannelConfigService asChannelConfigService(ChannelConfigServiceImpl impl) {
        return impl;
    }
}
