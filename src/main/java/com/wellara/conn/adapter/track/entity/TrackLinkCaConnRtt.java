package com.wellara.conn.adapter.track.entity;

/**
 * Tracker record of a connection round trip; every value is sent as text.
 */
public class TrackLinkCaConnRtt {
    public String rtt = "";
    public String coutry = "";
    public String provience = "";
    public String city = "";
    public String net_status = "";
    public String net_score = "";
    public String stability_score = "";
    public String wait_score = "";
}
