/*
 * Loader for MiPush, active only when Build.MANUFACTURER equals XiaoMi ignoring case. init starts
 * MiPushClient in the main process with the MI_APP_ID and MI_APP_KEY manifest meta-data and
 * silences the SDK logger. The register methods report the regId. The static sUID and sToken are
 * shared with MiMessageReceiver, and register fills sToken from MiPushClient.getRegId when the
 * receiver has not set it yet, so either side can complete the registration.
 */
package com.quavatro.ikpush.platform.mi;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.push.PushManager;
import io.rong.push.PushType;

import java.util.Arrays;
import java.util.List;

/**
 * 小米推送
 *
 */
public class MiPushLoader extends PushLoader {

    public static final String TAG = "MiPushLoader";
    /**
     * Type id 3 tags this channel for RegisterHelper and the message handlers.
     */
    public static final int PUSH_TYPE_MI_PUSH = 3;
    public static int sUID = 0;
    /**
     * Null until the receiver or getRegId supplies a regId; once set, later register results do
     * not replace it.
     */
    public static String sToken;

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.miui.miuilite", "com.miui.home", "com.miui.miuihome", "com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2", "com.i.miui.launcher");
    }

    @Override
    public void init(Context context) {
        if (!"XiaoMi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        // registerPush runs only in the main process; every process still gets the silent logger
        // below.
        if (PushUtils.isMainProcess(context)) {
            Bundle metaData = PushUtils.getMetaData(context);
            // Without meta-data no registerPush call is made.
            if (metaData != null) {
                String miAppId = metaData.getString("MI_APP_ID");
                String miAppKey = metaData.getString("MI_APP_KEY");
                MiPushClient.registerPush(context, miAppId, miAppKey);
            }
        }
        // SDK 日志全部丢弃
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {

            }

            @Override
            public void log(String content) {

            }
        };
        Logger.setLogger(context, newLogger);
    }

    @Override
    public void register(Context context, int sUID) {
        if (!"XiaoMi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        // The parameter shadows the static field, so this. is needed to store the uid that
        // MiMessageReceiver reads.
        this.sUID = sUID;
        // Falls back to the regId stored by MiPushClient when the receiver has not supplied one;
        // an empty regId leaves sToken unset.
        if (TextUtils.isEmpty(sToken)) {
            String regId = MiPushClient.getRegId(context);
            if (!TextUtils.isEmpty(regId)) {
                sToken = regId;
            }
        }

        // Unlike the receiver path, the bridge and PushManager are told on every register call,
        // not only for the first regId.
        if (!TextUtils.isEmpty(sToken)) {
            PushBridgePlugin.getInstance().onGetPushToken(sToken, "xiaomi_register");
            PushManager.getInstance().onReceiveToken(context, PushType.XIAOMI, sToken);
            // The uid is passed as given; unlike MiMessageReceiver there is no sUID > 0 check.
            RegisterHelper.register(context, sUID, PUSH_TYPE_MI_PUSH, sToken);
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        if (!"XiaoMi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        IKLog.d("PushUtils", "MiPushLoader registerByDeviceId");
        if (TextUtils.isEmpty(sToken)) {
            String regId = MiPushClient.getRegId(context);
            if (!TextUtils.isEmpty(regId)) {
                sToken = regId;
            }
        }
        // With no regId nothing is sent, and no flag is left for a later callback to finish the
        // device registration.
        if (!TextUtils.isEmpty(sToken)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_MI_PUSH, sToken);
        }
    }

    @Override
    public void unRegister(Context context, int sUID) {
        // Clears the user only when the ids match, after which MiMessageReceiver stops registering
        // for it.
        if (sUID == MiPushLoader.sUID) {
            MiPushLoader.sUID = 0;
        }
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        // Only logs; there is no device-id state to clear.
        IKLog.d("PushUtils", "MiPushLoader unRegisterByDeviceId");
    }
}
