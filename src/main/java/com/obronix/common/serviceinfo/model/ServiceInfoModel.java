package com.obronix.common.serviceinfo.model;

/**
 * A service-info list: {"data": {"md5": ..., "servers": [{"key": ..., "url": ...}]}}.
 */
public class ServiceInfoModel {
    public ServiceInfoData data;
}
