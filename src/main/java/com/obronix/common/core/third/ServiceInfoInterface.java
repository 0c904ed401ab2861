package com.obronix.common.core.third;

/**
 * The service-info directory, as the common service reaches it.
 */
public interface ServiceInfoInterface {
    String getUrl(String name);

    void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int isPublic);
}
