package com.wellara.conn.adapter.track.entity;

/**
 * Tracker record of a room unsubscribe; every value is sent as text.
 */
public class TrackLinkCaUnsubscribe {
    public String stat = "";
    public String host = "";
    public String port = "";
    public String cost = "";
    public String cause = "";
    public String conn_state = "";
}
