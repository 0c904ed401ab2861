/*
 * Immutable pair of an IP and the ping rtt it had when it was chosen for a host.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

/**
 * ip最小响应时间
 */
public class IPCost {
    public final String ip;
    public final long cost;

    public IPCost(String ip, long cost) {
        this.ip = ip;
        this.cost = cost;
    }
}
