package com.wellara.conn.adapter.track.entity;

/**
 * Tracker record of a push ack sent; every value is sent as text.
 */
public class TrackPushLinkSyn {
    public String uid = "";
    public String taskid = "";
    public String stat = "";
    public String cause = "";
}
