package com.quavatro.iknetevaluator.model;

/**
 * Network quality at one moment: a delay score and a stability score, each 0..100 (higher is
 * better), or -1 while no sample has been reported.
 */
public class NetQualityReport {
    public static final String UNKNOWN = "unknown";
    public static final String EXCELLENT = "excellent";
    public static final String GOOD = "good";
    public static final String MODERATE = "moderate";
    public static final String POOR = "poor";
    public static final String BAD = "bad";

    public final int delayScore;
    public final int stabilityScore;

    public NetQualityReport(int delayScore, int stabilityScore) {
        this.delayScore = delayScore;
        this.stabilityScore = stabilityScore;
    }

    /**
     * The two scores combined (delay weighs 0.6, stability 0.4) and named by steps of 20.
     */
    public String getNetQualityString() {
        if (delayScore < 0 || stabilityScore < 0) {
            return UNKNOWN;
        }
        double overall = 0.6 * delayScore + 0.4 * stabilityScore;
        if (overall >= 80) {
            return EXCELLENT;
        } else if (overall >= 60) {
            return GOOD;
        } else if (overall >= 40) {
            return MODERATE;
        } else if (overall >= 20) {
            return POOR;
        }
        return BAD;
    }

    @Override
    public String toString() {
        return "NetQualityReport{" + getNetQualityString() + ", delayScore=" + delayScore + ", stabilityScore=" + stabilityScore + '}';
    }
}
