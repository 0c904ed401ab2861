// Stand-in for the vivo push client. Push is supported only where the vendor player says so
// (sSupport); the reg id is the one it handed out. turnOnPush reports state 0 (done).
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();
    public static boolean sSupport;
    public static String sRegId;

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return sSupport;
    }

    public void initialize() throws VivoPushException {
        if (!sSupport) {
            throw new VivoPushException("vivo push is not supported");
        }
    }

    public String getRegId() {
        return sRegId;
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(0);
    }
}
