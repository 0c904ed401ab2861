package com.quavatro.ikpush.platform.jpush;

import android.content.Context;

import com.quavatro.ikpush.platform.PushLoader;

import java.util.Collections;
import java.util.List;

/**
 * JPush. The JPush client hands the registration id to JPushMessageReceiver2.onRegister, which
 * registers it for the uid and the device id kept here.
 */
public class JPushLoader extends PushLoader {
    public static final int PUSH_TYPE_JPUSH = 2;
    /**
     * 0 means no user.
     */
    public static int sUID = 0;
    public static boolean sDeviceId = false;

    @Override
    public List<String> getSupportLaunchers() {
        return Collections.singletonList("CupidLauncher");
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void register(Context context, int uid) {
        sUID = uid;
    }

    @Override
    public void registerByDeviceId(Context context) {
        sDeviceId = true;
    }

    @Override
    public void unRegister(Context context, int uid) {
        if (uid == sUID) {
            sUID = 0;
        }
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        sDeviceId = false;
    }
}
