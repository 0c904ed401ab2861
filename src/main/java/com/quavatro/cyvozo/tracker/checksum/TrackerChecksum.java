package com.quavatro.cyvozo.tracker.checksum;

import com.quavatro.cyvozo.atom.utils.AtomMd5Utils;

/**
 * 埋点校验和 (md_chk)
 */
public class TrackerChecksum {

    /**
     * MD5 hex of etime, uid and session joined in that order; a null uid or session counts as "".
     */
    public static String checksum(long etime, String uid, String session) {
        String content = etime + (uid == null ? "" : uid) + (session == null ? "" : session);
        return AtomMd5Utils.encode(content.getBytes());
    }
}
