/*
 * Holds the measurements of one HTTP request as strings: request and response details, phase
 * durations, byte counts, TLS and proxy details, and network quality scores. SerializedName sets
 * the Gson keys. toString writes the same keys into a JSONObject by hand, so both forms match only
 * while the two are kept in step.
 */
package com.quavatro.cyvozo.network.quality.track;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@Proguard
public class NetworkLogModel {
    /**
     * Every value is a string. conReused starts as "1", and the other fields on this line start as
     * null.
     */
    public String reqTime, reqScheme, reqHost, reqPath, respTime, reqMethod,
            respSize, respCode, cost, ip, exid, conReused = "1", fetchStart, reqStart,
            ucost, reqCost, resCost, totalBytesSent, totalBytesReceived, reqBody;

    /**
     * These six keys start with a digit from 0 to 5, and toString repeats each one exactly. A
     * renamed key must be changed in both places.
     */
    @SerializedName("0_total")
    public String total;

    @SerializedName("1_task")
    public String task;

    @SerializedName("2_dns")
    public String dns;

    @SerializedName("3_connect")
    public String connect;

    @SerializedName("4_block")
    public String block;

    @SerializedName("5_req")
    public String req;

    public String secureConnect;

    public String netProtocolName;
    @SerializedName("TLSProtocolVersion")
    public String tlsProtocolVersion;

    /**
     * "-1" is what gets sent when nothing sets this field.
     */
    @SerializedName("dns_optimize")
    public String dnsOptimize = "-1";

    @SerializedName("net_status")
    public String netStatus = ""; // 网络质量状态值

    /**
     * Field name and key differ: delayScore is written as net_score, in toString as well.
     */
    @SerializedName("net_score")
    public String delayScore = ""; // 网络质量延时分
    @SerializedName("stability_score")
    public String stabilityScore = ""; // 网络质量稳定分
    @SerializedName("wait_score")
    public String waitScore = "";

    /**
     * These default to an empty string rather than null, so their keys still appear in toString
     * output when unset.
     */
    public String sysProxy = ""; // 手机系统代理
    public String reqProxy = "";
    public String peerCertIssuer = "";
    public String peerCertSubject = "";

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reqTime", reqTime);
            jsonObject.put("reqScheme", reqScheme);
            jsonObject.put("reqHost", reqHost);
            jsonObject.put("reqPath", reqPath);
            jsonObject.put("reqMethod", reqMethod);
            jsonObject.put("reqBody", reqBody);
            jsonObject.put("respTime", respTime);
            jsonObject.put("respSize", respSize);
            jsonObject.put("respCode", respCode);
            jsonObject.put("cost", cost);
            jsonObject.put("ip", ip);
            jsonObject.put("exid", exid);
            {
                jsonObject.put("0_total", total);
                jsonObject.put("1_task", task);
                jsonObject.put("2_dns", dns);
                jsonObject.put("3_connect", connect);
                jsonObject.put("4_block", block);
                jsonObject.put("5_req", req);
                jsonObject.put("secureConnect", secureConnect);
            }
            jsonObject.put("totalBytesSent", totalBytesSent);
            jsonObject.put("totalBytesReceived", totalBytesReceived);
            jsonObject.put("conReused", conReused);
            jsonObject.put("fetchStart", fetchStart);
            jsonObject.put("reqStart", reqStart);
            jsonObject.put("reqCost", reqCost);
            jsonObject.put("resCost", resCost);
            jsonObject.put("ucost", ucost);
            jsonObject.put("netProtocolName", netProtocolName);
            jsonObject.put("TLSProtocolVersion", tlsProtocolVersion);
            jsonObject.put("dns_optimize", dnsOptimize);
            jsonObject.put("net_status", netStatus);
            jsonObject.put("net_score", delayScore);
            jsonObject.put("stability_score", stabilityScore);
            jsonObject.put("wait_score", waitScore);
            jsonObject.put("sysProxy", sysProxy);
            jsonObject.put("reqProxy", reqProxy);
            jsonObject.put("peerCertIssuer", peerCertIssuer);
            jsonObject.put("peerCertSubject", peerCertSubject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
