package com.obronix.common.serviceinfo.model;

/**
 * The URL of one server key; a URL without a scheme is a path on the environment's host.
 */
public class ServerUrlModel {
    public String key;
    public String url;
}
