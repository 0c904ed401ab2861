/*
 * Contract that other code reaches through ServiceRegistry to configure the connection layer,
 * update login state and watch connection state. As CommonWrapper uses it,
 * setConnRefreshConfigData is called before startRefreshConfig.
 */
package com.obronix.common.core.api;

import android.app.Application;

import conn.client.core.channel.ConnectionListener;

public interface NvwaCommonService {
    void init(Application context, NvwaConfigBuilder nvwaConfigBuilder);

    //更新用户id, session
    void onLogin(long uid, String session);

    void logout();

    /**
     * 网络主动拉取请求前调用
     */
    void setConnRefreshConfigData(Application context, NvwaConfigBuilder nvwaConfigBuilder);

    void startRefreshConfig();

    void unRegisterConnStateObserver(ConnectionListener connectionListener);

    void registerConnStateObserver(ConnectionListener connectionListener);
}
