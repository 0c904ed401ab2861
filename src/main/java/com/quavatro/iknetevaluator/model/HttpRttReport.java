package com.quavatro.iknetevaluator.model;

/**
 * Round trip of one HTTP call (HttpEventListener), in milliseconds, with the response size in KiB
 * (pk) and the wait before the request went out (wt, ms).
 */
public class HttpRttReport extends RttReport {
    public final double pk;
    public final double wt;
    public int statusCode;

    public HttpRttReport(double rtt, double pk, double wt) {
        super(rtt);
        this.pk = pk;
        this.wt = wt;
    }
}
