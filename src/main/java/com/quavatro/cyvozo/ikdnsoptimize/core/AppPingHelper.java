/*
 * Pings the IPs listed for each host in the DNS config. For each host it keeps the fastest
 * reachable IP, in separate concurrent maps for IPv4 and IPv6. start launches a new thread that
 * walks the hosts, runs onPing on the v4 and v6 lists, reports every result to the listener and
 * calls onComplete once at the end. isSelectedHostIp reads the record maps, and removeHostIp trims
 * them when callers see a selected IP fail. mMinGap comes from the config's buffer; a stored
 * choice is replaced only if the new IP is faster by more than that gap.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 对httpdns返回的多个ip进行ping操作，并提供距离本机最近的ip
 */
public class AppPingHelper {

    public final static String TAG = "Dns";

    public static final int DEFAULT_MIN_GAP = 2;
    /**
     * Volatile because start writes it on the caller's thread while ping threads read it.
     */
    public volatile int mMinGap = DEFAULT_MIN_GAP;
    public final static AppPingHelper INSTANCE = new AppPingHelper();

    public static AppPingHelper getInstance() {
        return INSTANCE;
    }

    public final Map<String/*域名*/, IPCost> mOptimizeHostIpv4Records = new ConcurrentHashMap<>();
    public final Map<String/*域名*/, IPCost> mOptimizeHostIpv6Records = new ConcurrentHashMap<>();

    /**
     * Called on the ping thread; while null, results are only logged.
     */
    public OnPingListener mPingListener;

    private boolean isValidHost(DnsNameIpsInfo host) {
        if (host == null || TextUtils.isEmpty(host.hostname)
                || host.ip == null || host.ip.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Pings each non-empty IP in order and picks the smallest rtt among results strictly between 0
     * and 300; on a tie the first IP wins because the comparison is strict. The stored IP is
     * replaced when the previous choice returned -1, was not in this list, or is slower than the
     * new best by more than mMinGap. With mMinGap 2 and a best of 45, a previous rtt of 50 (gap 5)
     * is replaced, but 46 (gap 1) is kept.
     */
    private void onPing(String host, List<String> ips, Map<String, IPCost> records) {
        String optimizeIp = null;
        IPCost optimizeIpCost = records.get(host);
        String lastIp = optimizeIpCost != null ? optimizeIpCost.ip : null;
        int minRtt = Integer.MAX_VALUE;
        // Stays -1 when there was no previous IP or it is not in this list, which lets any
        // qualifying best be stored.
        int lastIp2Rtt = -1;
        int size = ips.size();
        for (int i = 0; i < size; i++) {
            String ip = ips.get(i);
            if (TextUtils.isEmpty(ip)) {
                continue;
            }
            int rtt = Ping.ping(ip);
            if (mPingListener != null) mPingListener.onPing(host, ip, rtt);

            IKLog.d(TAG, String.format(Locale.US, "ping host=%s, ip=%s, rtt=%s", host, ip, String.valueOf(rtt)));
            // Results of -1, 0 and 300 or more never qualify, so a host whose IPs are all slow
            // gets no new record.
            if (rtt > 0 && rtt < 300 && rtt < minRtt) {
                optimizeIp = ip;
                minRtt = rtt;
            }
            if (TextUtils.equals(ip, lastIp)) {
                lastIp2Rtt = rtt;
                // 如果上次选择的ip rtt为-1，说明这个ip已经不可用
                if (lastIp2Rtt == -1) {
                    // 防止并发时上面拿到的optimizeIpCost与现在拿到的不一致
                    IPCost costImmediately = records.get(host);
                    // Re-reads the record and removes it only if it still holds lastIp, so a
                    // choice written meanwhile by another ping thread is not dropped.
                    if (costImmediately != null && costImmediately.ip.equals(lastIp)) {
                        records.remove(host);
                        IKLog.i(TAG, String.format(Locale.US, "remove unusable ip=%s from host=%s", lastIp, host));
                    }
                }
            }
        }
        // If the previous IP is itself the fastest, the gap is 0 and the record, including its old
        // cost, is left unchanged.
        if (!TextUtils.isEmpty(optimizeIp) && (lastIp2Rtt == -1 || lastIp2Rtt - minRtt > mMinGap)) {
            records.put(host, new IPCost(optimizeIp, minRtt));
            IKLog.i(TAG, String.format(Locale.US, "host=%s, lastIp2Rtt=%s, optimizeIp=%s", host, String.valueOf(lastIp2Rtt), optimizeIp));
        }
    }

    private void onPingV4(DnsNameIpsInfo serverIps) {
        if (serverIps.ip != null && !serverIps.ip.isEmpty()) {
            onPing(serverIps.hostname, serverIps.ip, mOptimizeHostIpv4Records);
        }
    }

    private void onPingV6(DnsNameIpsInfo serverIps) {
        if (serverIps.ipv6 != null && !serverIps.ipv6.isEmpty()) {
            onPing(serverIps.hostname, serverIps.ipv6, mOptimizeHostIpv6Records);
        }
    }

    private void startPing(ArrayList<DnsNameIpsInfo> httpDnsHostnames) {
        if (httpDnsHostnames == null) {
            return;
        }

        // Entries with no hostname or an empty IPv4 list are skipped, so their IPv6 list is not
        // pinged either.
        for (DnsNameIpsInfo serverIps : httpDnsHostnames) {
            if (!isValidHost(serverIps)) {
                continue;
            }
            onPingV4(serverIps);
            onPingV6(serverIps);
        }

        // Fires once per round, even when every entry was skipped.
        if (mPingListener != null) mPingListener.onComplete();
    }

    /**
     * 获取域名=ip映射表
     *
     * @return
     */
    @Deprecated
    public Map<String, String> getHostIpMap() {
        // Returns a new snapshot of the IPv4 choices only; later changes to the records do not
        // show in it.
        Map<String, String> hostIpMap = new HashMap<>();
        Map<String/*域名*/, IPCost> records = getHostIpv4Records();
        for (String key : records.keySet()) {
            IPCost ipCost = records.get(key);
            if (ipCost != null && !TextUtils.isEmpty(ipCost.ip)) {
                hostIpMap.put(key, ipCost.ip);
            }
        }
        return hostIpMap;
    }

    /**
     * Returns the live map itself, so callers see updates made by ping threads.
     */
    public Map<String/*域名*/, IPCost> getHostIpv4Records() {
        return mOptimizeHostIpv4Records;
    }

    public Map<String/*域名*/, IPCost> getHostIpv6Records() {
        return mOptimizeHostIpv6Records;
    }

    /**
     * 判断是否被选为最佳ip
     *
     * @param host
     * @param ip
     * @return true - 主机和ip被选为最佳主机和ip
     */
    public boolean isSelectedHostIp(String host, String ip) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) {
            return false;
        }
        // IPv4 is checked first; a match in either map counts.
        IPCost ipCost = mOptimizeHostIpv4Records.get(host);
        if (ipCost != null && ip.equals(ipCost.ip)) {
            return true;
        }
        ipCost = mOptimizeHostIpv6Records.get(host);
        if (ipCost != null && ip.equals(ipCost.ip)) {
            return true;
        }
        return false;
    }

    public void removeHostIp(String host, String ip) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) {
            return;
        }
        // Each map is checked on its own, and the host is removed only where its stored IP equals
        // ip.
        IPCost ipCost = mOptimizeHostIpv4Records.get(host);
        if (ipCost != null && ip.equals(ipCost.ip)) {
            mOptimizeHostIpv4Records.remove(host);
        }
        ipCost = mOptimizeHostIpv6Records.get(host);
        if (ipCost != null && ip.equals(ipCost.ip)) {
            mOptimizeHostIpv6Records.remove(host);
        }
    }

    public void setOnPingListener(OnPingListener listener) {
        mPingListener = listener;
    }

    public void start(DnsConfigInfo configInfo) {
        // A buffer of zero or less leaves the previous gap in place.
        if (configInfo.httpdns_hostnames == null || configInfo.httpdns_hostnames.size() <= 0) {
            return;
        }
        if (configInfo.httpdns_buffer > 0) {
            mMinGap = configInfo.httpdns_buffer;
        }

        // Each call starts its own thread, so overlapping rounds can write the same record maps.
        new Thread(() -> startPing(configInfo.httpdns_hostnames)).start();
    }
}
