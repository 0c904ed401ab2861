package com.wellara.conn.adapter.track.entity;

/**
 * Tracker record of pushes that arrived; every value is sent as text.
 */
public class TrackPushLinkArrive {
    public String uid = "";
    public String taskid = "";
}
