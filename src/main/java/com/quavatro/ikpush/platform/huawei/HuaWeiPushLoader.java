package com.quavatro.ikpush.platform.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.Arrays;
import java.util.List;

/**
 * 华为推送. HMS hands the token to HuaWeiMessageService.onNewToken, which registers it for the uid
 * and the device id kept here.
 */
public class HuaWeiPushLoader extends PushLoader {
    public static final String TAG = "HuaWeiPushLoader";
    public static final int PUSH_TYPE_HUAWEI = 8;
    /**
     * 0 means no user.
     */
    public static int sUId = 0;
    /**
     * Set when device-id registration was asked for before a token existed.
     */
    public static boolean sDeviceId = false;

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList(
                "com.huawei.android.launcher"
        );
    }

    @Override
    public void init(Context context) {
        IKLog.d(TAG, "init");
    }

    @Override
    public void register(Context context, int uid) {
        sUId = uid;
        if (!TextUtils.isEmpty(HuaWeiMessageService.sTOKEN)) {
            RegisterHelper.register(context, uid, PUSH_TYPE_HUAWEI, HuaWeiMessageService.sTOKEN);
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        if (!TextUtils.isEmpty(HuaWeiMessageService.sTOKEN)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_HUAWEI, HuaWeiMessageService.sTOKEN);
        } else {
            sDeviceId = true;
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        if (uid == sUId) {
            sUId = 0;
        }
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        sDeviceId = false;
    }
}
