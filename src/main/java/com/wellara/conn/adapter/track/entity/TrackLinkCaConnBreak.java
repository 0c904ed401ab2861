package com.wellara.conn.adapter.track.entity;

/**
 * Tracker record of a dropped connection; every value is sent as text.
 */
public class TrackLinkCaConnBreak {
    public String host = "";
    public String port = "";
    public String conn = "";
    public String cause = "";
    public String conn_state = "";
    public String net_status = "";
    public String net_score = "";
    public String stability_score = "";
    public String wait_score = "";
}
