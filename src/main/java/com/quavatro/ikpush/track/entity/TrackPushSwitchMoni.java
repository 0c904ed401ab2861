package com.quavatro.ikpush.track.entity;

/**
 * push_switch_moni: whether the system lets the app show notifications ("on"/"off").
 */
public class TrackPushSwitchMoni {
    public String status;
}
