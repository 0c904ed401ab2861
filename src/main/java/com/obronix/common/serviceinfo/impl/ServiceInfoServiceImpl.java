/*
 * Passes each lookup to the ServiceInfoManager singleton and writes init's arguments straight into
 * ServiceInfoStorage's preferences, so the next app start reads the same settings.
 */
package com.obronix.common.serviceinfo.impl;

import com.obronix.common.serviceinfo.ServiceInfoManager;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

/**
 * Holds no state: the directory is ServiceInfoManager's, its settings ServiceInfoStorage's.
 */
public class ServiceInfoServiceImpl implements ServiceInfoService {

    @Override
    public String getUrl(String key) {
        return ServiceInfoManager.getInstance().getUrl(key);
    }

    @Override
    public void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int isPublic) {
        // The appKey argument is not stored; the four locations and the environment flag each go
        // to their own preference key.
        ServiceInfoStorage.setPublicUrl(publicUrl);
        ServiceInfoStorage.setTestUrl(testUrl);
        ServiceInfoStorage.setPublicHost(publicHost);
        ServiceInfoStorage.setTestHost(testHost);
        ServiceInfoStorage.setPublicEnv(isPublic);
    }
}
