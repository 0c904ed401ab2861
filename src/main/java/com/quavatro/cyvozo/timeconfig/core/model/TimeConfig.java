package com.quavatro.cyvozo.timeconfig.core.model;

import com.wellara.core.network.model.BaseModel;

import java.util.ArrayList;

/**
 * The server's time config (GET getconfig), parsed with Gson: the http-dns switch, its refresh
 * interval, the ping tolerance, the ipv6 preference and the ips offered per host name.
 */
public class TimeConfig extends BaseModel {
    public boolean httpdns_switch;
    /** Seconds between two refreshes. */
    public int httpdns_refresh_timeout;
    /** Smallest rtt gain (ms) that makes the ping pick another ip. */
    public int httpdns_buffer;
    public boolean httpdns_ipv6_first;
    public String httpdns_ipv6_leeway;
    public String httpdns_ipv6_leeway_percent;
    public ArrayList<DnsNameIpsInfo> httpdns_hostnames;

    public static class DnsNameIpsInfo {
        public String hostname;
        public ArrayList<String> ip;
        public ArrayList<String> ipv6;
    }
}
