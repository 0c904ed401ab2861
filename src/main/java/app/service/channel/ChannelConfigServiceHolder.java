/*
 * Provider around one ChannelConfigServiceImpl, set once in the constructor. getImpl passes it to
 * ChannelConfigComponent.asChannelConfigService and then returns it.
 */
package app.service.channel;

import com.obronix.common.channelconfig.ChannelConfigComponent;
import com.obronix.common.channelconfig.services.ChannelConfigServiceImpl;

import app.sdk.lifecycle.provider.Provider;

public final class ChannelConfigServiceHolder implements Provider {
    public final ChannelConfigServiceImpl service;

    public ChannelConfigServiceHolder(ChannelConfigServiceImpl channelConfigServiceImpl) {
        this.service = channelConfigServiceImpl;
    }

    @Override
    public final Object getImpl() {
        // The field is final, so every getImpl call hands out the same instance.
        ChannelConfigServiceImpl channelConfigServiceImpl = this.service;
        ChannelConfigComponent.asChannelConfigService(channelConfigServiceImpl);
        return channelConfigServiceImpl;
    }
}
