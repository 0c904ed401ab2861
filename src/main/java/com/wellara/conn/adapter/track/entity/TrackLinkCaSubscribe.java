package com.wellara.conn.adapter.track.entity;

/**
 * Tracker record of a room subscribe; every value is sent as text.
 */
public class TrackLinkCaSubscribe {
    public String stat = "";
    public String host = "";
    public String port = "";
    public String cost = "";
    public String cause = "";
    public String conn_state = "";
}
