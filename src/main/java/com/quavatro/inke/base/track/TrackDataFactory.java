package com.quavatro.inke.base.track;

/**
 * Makes the TrackData of a @Track object, and takes it back once sent.
 */
public interface TrackDataFactory {

    TrackData createTrackData(Object logItem);

    void recycleTrackData(TrackData track);
}
