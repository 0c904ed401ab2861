package com.quavatro.cyvozo.network.quality.filter;

/**
 * Tells whether the address a call connected to is one the DNS optimisation picked for its host.
 */
public interface DnsOptimizeFilter {
    boolean filtrate(String host, String ip);
}
