package com.quavatro.cyvozo.ikdnsoptimize.adapter.track;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Payload of the "ping_result" quality event: one entry per ip pinged in a round. The score keys
 * are the same as in the other quality events (net_status, net_score, stability_score, wait_score).
 */
public class TrackPingResult {
    public List<Info> infos = new ArrayList<>();

    public static class Info {
        public String host;
        public String ip;
        /** Round-trip time in ms, "-1" when the ping failed. */
        public String rtt;
        @SerializedName("net_status")
        public String netStatus = "";
        @SerializedName("net_score")
        public String delayScore = "";
        @SerializedName("stability_score")
        public String stabilityScore = "";
        @SerializedName("wait_score")
        public String waitScore = "";

        public Info(String host, String ip, String rtt) {
            this.host = host;
            this.ip = ip;
            this.rtt = rtt;
        }
    }
}
