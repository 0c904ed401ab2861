package com.obronix.common.serviceinfo.api;

/**
 * The service-info directory: the URL of each server key, for the public or the test
 * environment.
 */
public interface ServiceInfoService {
    String getUrl(String key);

    /**
     * Stores where the directory is fetched from and which environment is used (2 = test).
     */
    void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int isPublic);
}
