/*
 * Copies the httpdns fields of a server TimeConfig into a plain config object that the ping and
 * IP-selection code read. Host entries are converted one by one into DnsNameIpsInfo.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;

import java.util.ArrayList;

public class DnsConfigInfo {

    /**
     * 是否开启httpdns
     */
    public boolean httpdns_switch;

    /**
     * httpdns开关验证时间间隔
     */
    public int httpdns_refresh_timeout;

    /**
     * 最小ping误差
     */
    public int httpdns_buffer;

    public ArrayList<DnsNameIpsInfo> httpdns_hostnames;

    /**
     * These defaults apply only to instances created directly; fromTimeConfig overwrites all three
     * with the server values.
     */
    public boolean httpdns_ipv6_first = true;
    public String httpdns_ipv6_leeway = String.valueOf(25);
    public String httpdns_ipv6_leeway_percent = String.valueOf(0.2);

    public static DnsConfigInfo fromTimeConfig(TimeConfig timeConfig) {

        DnsConfigInfo dnsConfigInfo = new DnsConfigInfo();
        dnsConfigInfo.httpdns_buffer = timeConfig.httpdns_buffer;
        dnsConfigInfo.httpdns_switch = timeConfig.httpdns_switch;
        dnsConfigInfo.httpdns_refresh_timeout = timeConfig.httpdns_refresh_timeout;

        dnsConfigInfo.httpdns_ipv6_first = timeConfig.httpdns_ipv6_first;
        dnsConfigInfo.httpdns_ipv6_leeway = timeConfig.httpdns_ipv6_leeway;
        dnsConfigInfo.httpdns_ipv6_leeway_percent = timeConfig.httpdns_ipv6_leeway_percent;

        // Stays null when the server sends no host list or an empty one, which AppPingHelper.start
        // treats as nothing to ping.
        dnsConfigInfo.httpdns_hostnames = null;
        ArrayList<TimeConfig.DnsNameIpsInfo> hostnamesInfo = timeConfig.httpdns_hostnames;
        if (hostnamesInfo != null && !hostnamesInfo.isEmpty()) {
            dnsConfigInfo.httpdns_hostnames = new ArrayList<>();
            for (TimeConfig.DnsNameIpsInfo h : hostnamesInfo) {
                // Null entries are dropped, so the result can be shorter than the source list.
                if (h == null) {
                    continue;
                }
                DnsNameIpsInfo nameIpsInfo = new DnsNameIpsInfo();
                nameIpsInfo.hostname = h.hostname;
                // The IP lists are assigned, not copied, so both objects refer to the same list
                // objects.
                nameIpsInfo.ip = h.ip;
                nameIpsInfo.ipv6 = h.ipv6;
                dnsConfigInfo.httpdns_hostnames.add(nameIpsInfo);
            }
        }

        return dnsConfigInfo;
    }
}
