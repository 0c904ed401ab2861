package com.wellara.conn.adapter.track.entity;

/**
 * Tracker record of a packet that failed to parse; every value is sent as text.
 */
public class TrackLinkCaParseFail {
    public String host = "";
    public String port = "";
    public String cmd = "";
    public String seq = "";
    public String version = "";
    public String rescode = "";
    public String body_len = "";
    public String cause = "";
    public String conn_state = "";
    public String net_status = "";
    public String net_score = "";
    public String stability_score = "";
    public String wait_score = "";
}
