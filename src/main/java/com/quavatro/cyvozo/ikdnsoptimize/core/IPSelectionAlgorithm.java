/*
 * Orders the measured IPv4 and IPv6 addresses of one host into the list of addresses a connection
 * should try, with the preferred family first. getSelectedIp takes one IPCost per family, either
 * of which may be null, and compares their cost fields. When ipv6First is set, IPv6 leads if it is
 * within an absolute or a proportional tolerance of IPv4; otherwise only a strictly lower cost
 * lets IPv6 lead. Both tolerances are static mutable fields shared by every caller and changed
 * through the setters. addIp converts each literal and skips empty or failing ones, so the result
 * can hold fewer addresses than were passed in.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选路算法
 */
public class IPSelectionAlgorithm {
    /**
     * 优选IPV6 向后兼容IPV4的毫秒数（绝对值）
     */
    public static final long DEFAULT_IPV6_LEEWAY = 25;
    /**
     * Absolute tolerance in milliseconds read by isIpv6Acceptable; with the default, IPv6 still
     * leads when it is up to 25 ms slower than IPv4.
     */
    public static long currentIpv6Leeway = DEFAULT_IPV6_LEEWAY;

    /**
     * 优选IPV6 向后兼容IPV4的毫秒数（比例）
     */
    public static final double DEFAULT_IPV6_LEEWAY_PERCENT = 0.20;
    /**
     * Proportional tolerance added to 1 and multiplied by the IPv4 cost; 0.20 lets IPv6 lead when
     * it is up to 20% slower.
     */
    public static double currentIpv6LeewayPercent = DEFAULT_IPV6_LEEWAY_PERCENT;

    public static final String TAG = "IpSelectionAlgorithm";

    /**
     * Empty input and conversion failures are logged or ignored rather than thrown, so the
     * caller's list simply lacks that entry.
     */
    public static void addIp(String ip, List<InetAddress> inetAddresses) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        try {
            InetAddress inetAddress = InetAddress.getByName(ip);
            if (inetAddress != null) {
                inetAddresses.add(inetAddress);
            }
        } catch (UnknownHostException e) {
            IKLog.e(TAG, ip + " convert to InetAddress UnknownHostException");
        } catch (SecurityException e) {
            IKLog.e(TAG, ip + " convert to InetAddress SecurityException");
        }
    }

    /**
     * Returns an empty list when both inputs are null, which callers can take as a signal to fall
     * back to another resolver.
     */
    public static List<InetAddress> getSelectedIp(IPCost ipv4, IPCost ipv6, boolean ipv6First) {
        List<InetAddress> selectedIpList = new ArrayList<>();

        if (ipv4 == null && ipv6 == null) {
            return selectedIpList;
        }

        // =========== 只有 IPv6 ===========
        if (ipv4 == null) {
            addIp(ipv6.ip, selectedIpList);
            return selectedIpList;
        }

        // =========== 只有 IPv4 ===========
        if (ipv6 == null) {
            addIp(ipv4.ip, selectedIpList);
            return selectedIpList;
        }

        // =========== 优选 IPv6 ===========

        if (ipv6First) {
            // 判断IPV6的消耗时间，在延迟阈值以内，或IPV6消耗时间小于IPV4消耗时间的阈值比例的，选择IPV6，否则IPV4
            if (isIpv6Acceptable(ipv6.cost, ipv4.cost)) {
                // Either tolerance is enough: with IPv4 at 200 ms and IPv6 at 235 ms, 235 exceeds
                // 200 + 25 but is within 200 × 1.2 = 240, so IPv6 goes first. With IPv4 at 100 and
                // IPv6 at 130, both 125 and 120 are exceeded, so IPv4 leads.
                addIp(ipv6.ip, selectedIpList);
                addIp(ipv4.ip, selectedIpList);
            } else {
                addIp(ipv4.ip, selectedIpList);
                addIp(ipv6.ip, selectedIpList);
            }

            return selectedIpList;
        }

        // =========== 判断延迟 ===========
        if (isIpv6Faster(ipv6.cost, ipv4.cost)) {
            // With equal costs the strict comparison fails, so IPv4 is placed first.
            addIp(ipv6.ip, selectedIpList);
            addIp(ipv4.ip, selectedIpList);
        } else {
            addIp(ipv4.ip, selectedIpList);
            addIp(ipv6.ip, selectedIpList);
        }
        return selectedIpList;
    }

    // =================================================================================================================

    /**
     * 设置优选IPV6/IPV4逆差值阈值
     *
     * @param leeway IPV6/IPV4逆差值的毫秒阈值
     */
    public static void setIpv6AcceptableLeeway(long leeway) {
        // The value is logged only when it actually changes.
        if (currentIpv6Leeway != leeway) {
            currentIpv6Leeway = leeway;
            IKLog.i(TAG, String.format("setIpv6AcceptableLeeway = %s ms", leeway));
        }
    }

    /**
     * 设置优选IPV6/IPV4逆差值比例阈值
     *
     * @param leewayPercent IPV6/IPV4逆差值的比例阈值
     */
    public static void setIpv6AcceptableLeewayPercent(double leewayPercent) {
        if (currentIpv6LeewayPercent != leewayPercent) {
            currentIpv6LeewayPercent = leewayPercent;
            IKLog.i(TAG, String.format("setIpv6AcceptableLeewayPercent = %s", leewayPercent));
        }
    }

    /**
     * 对比IPV6和IPV4分数
     *
     * @param ipv6Cost IPV6的消耗时间
     * @param ipv4Cost IPV4的消耗时间
     * @return true表示IPV6优选
     */
    public static boolean isIpv6Acceptable(long ipv6Cost, long ipv4Cost) {

        /*
         判断IPV6的消耗时间，在延迟阈值以内，或IPV6消耗时间小于IPV4消耗时间的阈值比例的，选择IPV6，否则IPV4

         除以IPV4消耗时间得出的比例，以及该比例与1的差值，为IPV6相对于IPV4的差分百分比
         如果这个差分百分比逼近0，则表示两个IP同等流畅
         本库采用这个百分比来与IPV6的差值比较
        */
        return ipv6Cost <= currentIpv6Leeway + ipv4Cost // 差值阈值
                || (ipv6Cost <= ipv4Cost * (currentIpv6LeewayPercent + 1));
    }

    /**
     * 对比IPV6分数比IPV4分数优 （绝对数值）
     *
     * @param ipv6Score IPV6的score
     * @param ipv4Score IPV4的score
     * @return true表示符合条件
     */
    public static boolean isIpv6Faster(long ipv6Score, long ipv4Score) {
        // Equal scores return false, so ties favour IPv4.
        return ipv6Score < ipv4Score;
    }
}
