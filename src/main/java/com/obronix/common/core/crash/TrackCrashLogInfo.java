package com.obronix.common.core.crash;

import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * A crash of the nvwa SDK, sent to the tracker: the app key and the trace with the device info.
 */
@Track(md_eid = "nvwa_crash_log", md_etype = LogType.Quality)
public class TrackCrashLogInfo {
    public String appkey;
    public String crash_info;
}
