/*
 * Payload of one moni_network event: the batch start and end times in milliseconds as text, and
 * the batch's records as a JSON string.
 */
package com.quavatro.cyvozo.network.quality.track;

@Proguard
public class TrackMoniNetwork {
    public String start_time = "";
    public String end_time = "";
    public String net_infos = "";

}
