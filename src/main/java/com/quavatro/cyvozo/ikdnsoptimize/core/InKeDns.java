/*
 * An OkHttp Dns resolver that answers from per-host ping records kept by AppPingHelper, and uses
 * it only when DnsConfigHelper reports the feature as enabled. Empty hostnames and a disabled
 * feature go straight to Dns.SYSTEM. Otherwise the IPv4 and IPv6 records for the host are ranked
 * by IPSelectionAlgorithm using the static isIpv6First flag. If that gives nothing, the system
 * answer is copied and, when the flag is set, reordered so that IPv6 comes first.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;

import okhttp3.Dns;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InKeDns implements Dns {

    public static final String TAG = "InKeDns";

    /**
     * Static, so the preference applies to every instance and is read again on each lookup.
     */
    public static boolean isIpv6First = true;

    public static void setIpv6First(boolean ipv6First) {
        if (isIpv6First != ipv6First) {
            isIpv6First = ipv6First;
            IKLog.i(TAG, "setIpv6First = " + ipv6First);
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {

        if (TextUtils.isEmpty(hostname)) {
            return Dns.SYSTEM.lookup(hostname);
        }

        DnsConfigHelper configHelper = DnsConfigHelper.getInstance();
        AppPingHelper pingHelper = AppPingHelper.getInstance();


        // =========== 未从服务端获取可用的域名列表或未启用DNS特性 ===========
        if (!configHelper.enableFromServer() || !configHelper.isEnableDNS()) {
            return Dns.SYSTEM.lookup(hostname);
        }

        // =========== 获取 HOST 和 IP 的关系 ===========

        Map<String, IPCost> hostIpv4Records = pingHelper.getHostIpv4Records();
        Map<String, IPCost> hostIpv6Records = pingHelper.getHostIpv6Records();

        // A host with no record in a map yields null here; if both are null, the selection is
        // empty and the system resolver is used.
        IPCost ipv4 = hostIpv4Records.get(hostname);
        IPCost ipv6 = hostIpv6Records.get(hostname);
        List<InetAddress> inetAddresses = IPSelectionAlgorithm.getSelectedIp(ipv4, ipv6, isIpv6First);

        if (!inetAddresses.isEmpty()) {
            IKLog.v(TAG, hostname + " --> Dns解析结果: " + inetAddresses);
            return inetAddresses;
        }

        // =========== 获取系统DNS ===========

        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);

        // Copied into a new mutable list so that the sort below changes only this copy and never
        // the list returned by the system resolver.
        List<InetAddress> finalAddresses = addresses != null && !addresses.isEmpty() ? new ArrayList<>(addresses) : new ArrayList<>();

        if (isIpv6First && !finalAddresses.isEmpty()) {
            // Boolean.compare(afterIsV6, beforeIsV6) is negative when only the first address is
            // IPv6, which moves IPv6 ahead. Collections.sort is stable, so [v4a, v6a, v4b] becomes
            // [v6a, v4a, v4b].
            Collections.sort(finalAddresses, (before, after) -> {
                final boolean beforeIsV6 = before instanceof Inet6Address;
                final boolean afterIsV6 = after instanceof Inet6Address;
                return Boolean.compare(afterIsV6, beforeIsV6);
            });
        }

        if (!finalAddresses.isEmpty()) {
            IKLog.v(TAG, hostname + " --> Dns解析结果: " + finalAddresses);
        } else {
            IKLog.e(TAG, String.format("Can't found any ip of host[%s] from system dns!!", hostname));
        }

        // An empty list is returned rather than an exception when the system resolver finds
        // nothing.
        return finalAddresses;
    }
}
