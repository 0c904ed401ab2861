/*
 * Forwards service-info setup and URL lookup to the ServiceInfoService registered in
 * ServiceRegistry, fetching it again on each call.
 */
package com.obronix.common.core.third;

import com.obronix.common.serviceinfo.api.ServiceInfoService;

import app.sdk.lifecycle.registry.ServiceRegistry;

public class ServiceInfoImpl implements ServiceInfoInterface {
    
    @Override
    public String getUrl(String name) {
        return ServiceRegistry.getInstance().getService(ServiceInfoService.class).getUrl(name);
    }

    @Override
    public void init(String appKey,
                     String serviceHost,
                     String testDynConfigHost,
                     String homeServiceHost,
                     String homeVersionHost,
                     int isPublic) {
        // Arguments pass through by position. NvwaCommonServiceImpl supplies the public URL, test
        // URL, public host, test host and public-env flag, in that order, into these six slots.
        ServiceRegistry.getInstance().getService(ServiceInfoService.class).init(
                appKey,
                serviceHost,
                testDynConfigHost,
                homeServiceHost,
                homeVersionHost,
                isPublic);
    }

}
