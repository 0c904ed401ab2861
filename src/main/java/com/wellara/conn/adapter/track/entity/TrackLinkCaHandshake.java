package com.wellara.conn.adapter.track.entity;

/**
 * Tracker record of a handshake; every value is sent as text.
 */
public class TrackLinkCaHandshake {
    public String stat = "";
    public String host = "";
    public String port = "";
    public String cost = "";
    public String cause = "";
    public String conn_state = "";
    public String net_status = "";
    public String net_score = "";
    public String stability_score = "";
    public String wait_score = "";
}
