package com.quavatro.cyvozo.network.quality.utils;

import android.text.TextUtils;

import com.quavatro.cyvozo.atom.utils.AtomMd5Utils;

/**
 * The id that ties a call's quality log to the request on the server side.
 */
public class XidUtils {

    /**
     * The request's own xid when it carries one, else the MD5 hex of path, uid and send time.
     */
    public static String genXid(String path, String uid, String xid, String timeMillis) {
        if (!TextUtils.isEmpty(xid)) {
            return xid;
        }
        String joined = (path == null ? "" : path) + "_" + (uid == null ? "" : uid) + "_" + (timeMillis == null ? "" : timeMillis);
        return AtomMd5Utils.encode(joined.getBytes());
    }
}
