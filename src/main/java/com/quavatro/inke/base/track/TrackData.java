package com.quavatro.inke.base.track;

/**
 * One log of the log tracker: the @Track object and what the factory adds to it. Pooled, so
 * recycle clears every field.
 */
public class TrackData {
    public Object info;
    public String session;
    public String when;
    public String mod;
    public String eventId;
    public String type;
    public String logId;
    public String path;
    public String userId;
    public String seq;
    public String chk;

    public void recycle() {
        info = null;
        session = when = mod = eventId = type = logId = path = userId = seq = chk = null;
    }
}
