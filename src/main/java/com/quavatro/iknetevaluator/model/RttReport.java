package com.quavatro.iknetevaluator.model;

/**
 * One round-trip sample fed to IkNetQualityEvaluator, in milliseconds. A timed-out probe is
 * reported as 10000.
 */
public abstract class RttReport {
    public final double rtt;

    protected RttReport(double rtt) {
        this.rtt = rtt;
    }
}
