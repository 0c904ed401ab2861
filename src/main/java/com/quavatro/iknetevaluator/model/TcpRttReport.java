package com.quavatro.iknetevaluator.model;

/**
 * Round trip on the long connection (handshake, login, heartbeat), in milliseconds.
 */
public class TcpRttReport extends RttReport {
    public TcpRttReport(double rtt) {
        super(rtt);
    }
}
