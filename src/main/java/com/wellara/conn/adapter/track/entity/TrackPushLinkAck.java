package com.wellara.conn.adapter.track.entity;

/**
 * Tracker record of a push ack answered by the server; every value is sent as text.
 */
public class TrackPushLinkAck {
    public String uid = "";
    public String taskid = "";
}
