package com.obronix.common.network.api;

/**
 * A page the server asks the app to open ("jump" in a response).
 */
public class JumpEntity {
    public String url;
}
