package com.wellara.conn.adapter.network;

import java.util.List;

/**
 * The long-connection config reply: the TCP hosts ("host:port"), the timeouts and the HTTP backup
 * URIs.
 */
public class ConnConfigResponse {
    public List<String> single_ips;
    public int connect_timeout;
    public int handshake_timeout;
    public int login_timeout;
    public int heartbeat_interval;
    public int subscribe_timeout;
    public int backup_connect_timeout;
    public int backup_read_timeout;
    public String[] single_backup_uri;
}
