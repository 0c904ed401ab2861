package com.wellara.conn.adapter.track.entity;

/**
 * Tracker record of the HTTP backup poll; every value is sent as text.
 */
public class TrackLinkCaBackup {
    public String cost = "";
    public String code = "";
    public String conn_state = "";
    public String msg_count = "";
}
