/*
 * Bootstraps and drives a shared SDK layer from an app-supplied config. init copies the app
 * context, app key, client version and connection session into static stores, sets up the
 * service-info, atom and long-connection components reached through ThirdLibFactory, then requests
 * a remote switch. onLogin and logout move the user identity into the atom builder and start or
 * stop the connection that init configured with its session and URL. setConnRefreshConfigData
 * repeats most of init but hands the connection its data through the refresh path. The remaining
 * methods forward config refresh and observer registration to the connection component.
 */
package com.obronix.common.core.impl;

import android.app.Application;

import com.obronix.common.baselibcomponent.manager.LoginStateObserverManager;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.api.NvwaConfigBuilder;
import com.obronix.common.core.third.ThirdLibFactory;
import com.obronix.common.core.utils.AtomUtil;
import com.obronix.common.network.api.NetworkCommonStorage;

import app.sdk.lifecycle.registry.ServiceRegistry;
import conn.client.core.channel.ConnectionListener;

public class NvwaCommonServiceImpl implements NvwaCommonService {

    @Override
    public void init(Application app, NvwaConfigBuilder nvwaConfig) {

        NvwaGlobalContext.setAppContext(app);

        LiveCommonStorage.setAppKey(nvwaConfig.getAppKey());
        LiveCommonStorage.setAppCV(nvwaConfig.getCv());
        LiveCommonStorage.setConnectionSession(nvwaConfig.getConnectionSession());

        // The same app key goes into both LiveCommonStorage and NetworkCommonStorage, so modules
        // reading either store see one value.
        NetworkCommonStorage.setAppKey(nvwaConfig.getAppKey());

        // service info init
        ThirdLibFactory.getInstance().getServiceInfoInterface().init(
                nvwaConfig.getAppKey(),
                nvwaConfig.getPublicUrl(),
                nvwaConfig.getTestUrl(),
                nvwaConfig.getPublicHost(),
                nvwaConfig.getTestHost(),
                nvwaConfig.getIsPublicEnv());
        // atom init
        ThirdLibFactory.getInstance().getAtomInterface().init(app);
        // The atom builder gets a fixed proto value, the device value from AtomUtil, the client
        // version, the channel code from the registered ChannelConfigService and the uid/session
        // pair. The uid is turned into text by string concatenation, so a uid of 42 becomes "42".
        ThirdLibFactory.getInstance().getAtomInterface().getAtomBuilder()
                .setProto("13")
                .setDevi(AtomUtil.getDevi())
                .setCv(nvwaConfig.getCv())
                .setCc(ServiceRegistry.getInstance().getService(ChannelConfigService.class).getChannelCode())
                .setUidSid(nvwaConfig.getUid() + "", nvwaConfig.getSession()).build();
        // 链接配置
        String baseUrl = ThirdLibFactory.getInstance().getServiceInfoInterface().getUrl("LONG_CONNECTION_CONFIG");
        // The connection URL is read from the service-info component under the key
        // LONG_CONNECTION_CONFIG only after that component's init call above. It is passed to the
        // connection together with the session and state observer from the config.
        ThirdLibFactory.getInstance().getConnectionInterface().init(app,
                nvwaConfig.getConnectionSession(),
                baseUrl,
                nvwaConfig.getConnStateObserver());

        // The remote switch request is fired last, and its result lands in NvwaSdkConfigSwitch
        // rather than being returned here.
        NvwaSdkConfigSwitch.getInstance().initNvwaConfig();
    }

    @Override
    public void logout() {
        // Logout clears the atom identity with empty strings, notifies login-state observers, then
        // stops the connection.
        ThirdLibFactory.getInstance().getAtomInterface().setUidSid("", "");
        LoginStateObserverManager.getInstance().notifyAllLoginOut();
        ThirdLibFactory.getInstance().getConnectionInterface().stop();
    }

    @Override
    public void onLogin(long userId, String userSession) {
        // The user id and session are stored and handed to the atom builder before start opens the
        // connection for that user id. String.valueOf gives the same text form that init produces
        // with + "".
        LiveCommonStorage.setUserId(userId);
        LiveCommonStorage.setUserSession(userSession);
        ThirdLibFactory.getInstance().getAtomInterface().setUidSid(String.valueOf(userId), userSession);
        ThirdLibFactory.getInstance().getConnectionInterface().start(userId);
    }

    @Override
    public void registerConnStateObserver(ConnectionListener connStateObserver) {
        ThirdLibFactory.getInstance().getConnectionInterface().registerConnStateObserver(connStateObserver);
    }

    @Override
    public void setConnRefreshConfigData(Application app, NvwaConfigBuilder nvwaConfig) {
        // Unlike init, this path does not store the client version in LiveCommonStorage and does
        // not request the remote switch. It also configures the connection through
        // setConnRefreshConfigData, which receives the app key as well, instead of init.
        NvwaGlobalContext.setAppContext(app);
        LiveCommonStorage.setAppKey(nvwaConfig.getAppKey());
        LiveCommonStorage.setConnectionSession(nvwaConfig.getConnectionSession());
        NetworkCommonStorage.setAppKey(nvwaConfig.getAppKey());
        // service info init
        ThirdLibFactory.getInstance().getServiceInfoInterface().init(
                nvwaConfig.getAppKey(),
                nvwaConfig.getPublicUrl(),
                nvwaConfig.getTestUrl(),
                nvwaConfig.getPublicHost(),
                nvwaConfig.getTestHost(),
                nvwaConfig.getIsPublicEnv());
        // atom init
        ThirdLibFactory.getInstance().getAtomInterface().init(app);
        ThirdLibFactory.getInstance().getAtomInterface().getAtomBuilder()
                .setProto("13")
                .setDevi(AtomUtil.getDevi())
                .setCv(nvwaConfig.getCv())
                .setCc(ServiceRegistry.getInstance().getService(ChannelConfigService.class).getChannelCode())
                .setUidSid(nvwaConfig.getUid() + "", nvwaConfig.getSession()).build();
        // 链接配置
        String baseUrl = ThirdLibFactory.getInstance().getServiceInfoInterface().getUrl("LONG_CONNECTION_CONFIG");
        ThirdLibFactory.getInstance().getConnectionInterface().setConnRefreshConfigData(app,
                nvwaConfig.getAppKey(),
                nvwaConfig.getConnectionSession(),
                baseUrl,
                nvwaConfig.getConnStateObserver());
    }

    @Override
    public void startRefreshConfig() {
        ThirdLibFactory.getInstance().getConnectionInterface().startRefreshConfig();
    }

    @Override
    public void unRegisterConnStateObserver(ConnectionListener connStateObserver) {
        ThirdLibFactory.getInstance().getConnectionInterface().unRegisterConnStateObserver(connStateObserver);
    }

}
