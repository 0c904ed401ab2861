package com.quavatro.iknetevaluator.model;

/**
 * Round trip of an ICMP ping (AppPingHelper), in milliseconds.
 */
public class PingRttReport extends RttReport {
    public PingRttReport(double rtt) {
        super(rtt);
    }
}
