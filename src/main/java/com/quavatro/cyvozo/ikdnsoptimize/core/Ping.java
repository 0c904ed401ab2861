/*
 * Measures round-trip latency to a literal IP address by running the system ping command once and
 * timing it. ping chooses ping4 or ping6 from the address form, and both delegate to cmd. cmd runs
 * the process, waits for it to exit, and reads its output. It returns the elapsed milliseconds
 * when a reply is found, otherwise ERROR.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.text.TextUtils;

import com.quavatro.cyvozo.ikdnsoptimize.utils.IPAddressUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Ping
 */
public class Ping {
    /**
     * Returned for rejected addresses, thrown exceptions, or output with no reply line.
     */
    public static final int ERROR = -1;
    public static final String TAG = "Ping";

    public static int ping4(String host) {
        try {
            // Sends one packet with a one-byte payload and waits at most one second for the reply.
            return cmd("ping -c1 -s1 -W1 " + host);
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR;
        }
    }

    public static int ping6(String host) {
        try {
            return cmd("ping6 -c1 -s1 -W1 " + host);
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR;
        }
    }

    /**
     * Hostnames are not resolved; anything but an IPv4 or IPv6 literal gets ERROR without starting
     * a process.
     */
    public static int ping(String host) {
        if (IPAddressUtils.isIPv4LiteralAddress(host)) {
            return ping4(host);
        } else if (IPAddressUtils.isIPv6LiteralAddress(host)) {
            return ping6(host);
        } else {
            IKLog.w(TAG, "found a invalid ip: " + host);
            return ERROR;
        }
    }

    public static final String TAG_BYTES_FROM = "bytes from ";

    /**
     * 通过ping 得到网络延时等信息
     */
    public static int cmd(String cmd) throws Exception {
        Runtime runtime = Runtime.getRuntime();
        cmd = cmd.trim();
        // begin is taken before exec, so the result includes process start-up and exit as well as
        // the network round trip.
        final long begin = System.currentTimeMillis();
        Process process = runtime.exec(cmd);
        try {
            process.waitFor();
            final long end = System.currentTimeMillis();
            InputStream inputStream = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators into one string, which the marker search
                // runs on.
                buffer.append(line);
            }
            reader.close();

            String result = buffer.toString().toLowerCase(Locale.ROOT).trim();

            if (isValidResult(result)) {
                return (int) (end - begin);
            } else {
                return ERROR;
            }
        } finally {
            // Runs even when waitFor or reading throws, so the child process is always torn down.
            process.destroy();
        }
    }

    public static boolean isValidResult(String result) {
        // The marker must sit after the first character, as in a reply line that opens with a byte
        // count.
        return !TextUtils.isEmpty(result) && result.indexOf(TAG_BYTES_FROM) > 0;
    }
}
