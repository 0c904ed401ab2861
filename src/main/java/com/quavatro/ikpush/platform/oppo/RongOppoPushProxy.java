/*
 * Serves as Rong push's OPPO processor: injection registers an instance with PushFactory under
 * PushType.OPPO, and Rong's register call then reaches register here. register initializes Heytap
 * push, reports unsupported devices as an error, and otherwise registers with the app key and
 * secret from PushConfig and, on Android O and later, creates the "rc_notification_id"
 * notification channel. Heytap callbacks are logged and forwarded to the listener given at
 * construction whenever it is not null; register results also reach Rong's PushManager and
 * PushBridgePlugin. SimpleCallBackResultService supplies empty implementations so a listener
 * overrides only the callbacks it needs.
 */
package com.quavatro.ikpush.platform.oppo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Keep;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.quavatro.ikpush.platform.PushBridgePlugin;

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.push.PushErrorCode;
import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;
import io.rong.push.pushconfig.PushFactory;

/**
 * The androidx Keep annotation stops code shrinking from removing or renaming this class.
 */
@Keep
public class RongOppoPushProxy implements IPush {
    /**
     * Listener that receives forwarded Heytap callbacks; may be null, and every forward checks for
     * that.
     */
    public final ICallBackResultService mICallBackResultService;

    /**
     * Installs a new proxy wrapping AService as Rong's OPPO push processor.
     */
    public static void injection(ICallBackResultService AService) {
        PushFactory.setPushProcessor(PushType.OPPO, new RongOppoPushProxy(AService));
    }

    public RongOppoPushProxy(ICallBackResultService AService) {
        this.mICallBackResultService = AService;
    }

    public PushType getPushType() {
        return PushType.OPPO;
    }

    /**
     * appKey is only written to the log; the Heytap key and secret are taken from pushConfig.
     */
    public void register(final Context context, PushConfig pushConfig, long appKey) {
        FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T, FwLog.param("id", appKey).add("pushType", PushType.OPPO.getName()).add("info", "start register"));
        HeytapPushManager.init(context, true);
        if (!HeytapPushManager.isSupportPush(context)) {
            RLog.e("OppoPush", "the phone is not support oppo push!");
            // Unsupported devices get a NOT_SUPPORT_BY_OFFICIAL_PUSH error and no notification
            // channel.
            PushManager.getInstance().onErrorResponse(context, PushType.OPPO, "request_token", PushErrorCode.NOT_SUPPORT_BY_OFFICIAL_PUSH.getCode());
        } else {
            RLog.d("OppoPush", "Oppo push start to register");
            HeytapPushManager.register(context.getApplicationContext(), pushConfig.getOppoAppKey(), pushConfig.getOppoAppSecret(), new ICallBackResultService() {
                public void onRegister(int responseCode, String registerID) {
                    RLog.d("OppoPush", "Oppo Push onRegister responseCode " + String.valueOf(responseCode) + ",registerID:" + registerID);
                    // responseCode 0 means success; any other value is passed to onErrorResponse
                    // as the error code.
                    if (responseCode == 0) {
                        PushManager.getInstance().onReceiveToken(context, PushType.OPPO, registerID);
                    } else {
                        PushManager.getInstance().onErrorResponse(context, PushType.OPPO, "request_token", responseCode);
                    }

                    // The listener gets the raw result, failures included; OppoPushLoader's
                    // listener drops empty IDs itself.
                    if (RongOppoPushProxy.this.mICallBackResultService != null) {
                        RongOppoPushProxy.this.mICallBackResultService.onRegister(responseCode, registerID);
                    }

                    // These two calls run after the success/failure branch, whatever responseCode
                    // was.
                    PushBridgePlugin.getInstance().onGetPushToken(registerID, "RongOppoPushProxy");
                    PushManager.getInstance().onReceiveToken(context, PushType.OPPO, registerID);
                }

                public void onUnRegister(int responseCode) {
                    RLog.d("OppoPush", "OPPO Push onUnRegister - responseCode:" + responseCode);
                    if (RongOppoPushProxy.this.mICallBackResultService != null) {
                        RongOppoPushProxy.this.mICallBackResultService.onUnRegister(responseCode);
                    }

                }

                public void onGetPushStatus(int responseCode, int status) {
                    RLog.d("OppoPush", "OPPO Push onGetPushStatus - responseCode:" + responseCode + ",status:" + status);
                    if (RongOppoPushProxy.this.mICallBackResultService != null) {
                        RongOppoPushProxy.this.mICallBackResultService.onGetPushStatus(responseCode, status);
                    }

                }

                public void onGetNotificationStatus(int responseCode, int status) {
                    RLog.d("OppoPush", "OPPO Push onGetNotificationStatus - responseCode:" + responseCode + ",status:" + status);
                    if (RongOppoPushProxy.this.mICallBackResultService != null) {
                        RongOppoPushProxy.this.mICallBackResultService.onGetNotificationStatus(responseCode, status);
                    }

                }

                // Errors are only logged, not forwarded to the listener.
                public void onError(int responseCode, String msg) {
                    RLog.e("OppoPush", "OPPO Push onError - msg:" + msg);
                }

                public void onSetPushTime(int responseCode, String pushTime) {
                    RLog.d("OppoPush", "OPPO Push onSetPushTime - responseCode:" + responseCode + ",pushTime:" + pushTime);
                    if (RongOppoPushProxy.this.mICallBackResultService != null) {
                        RongOppoPushProxy.this.mICallBackResultService.onSetPushTime(responseCode, pushTime);
                    }

                }
            });

            // Notification channels exist only from API 26, so earlier versions skip this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    String id = "rc_notification_id";
                    // The channel name is resolved by resource name at runtime, so the app package
                    // needs a string named rc_notification_channel_name; if it is missing,
                    // getIdentifier returns 0 and getString throws Resources.NotFoundException.
                    String name = context.getResources().getString(context.getResources().getIdentifier("rc_notification_channel_name", "string", context.getPackageName()));
                    NotificationChannel channelMessage = new NotificationChannel(id, name, 3);
                    channelMessage.enableLights(true);
                    channelMessage.setLightColor(-16711936);
                    // The id is fixed, so repeated register calls create the channel once and
                    // later calls only update its existing settings.
                    notificationManager.createNotificationChannel(channelMessage);
                }
            }

        }
    }

    /**
     * Empty implementation of every ICallBackResultService method, used as a base so
     * OppoPushLoader overrides only onRegister.
     */
    public static class SimpleCallBackResultService implements ICallBackResultService {
        public SimpleCallBackResultService() {
        }

        public void onRegister(int responseCode, String registerID) {
        }

        public void onUnRegister(int responseCode) {
        }

        public void onGetPushStatus(int code, int status) {
        }

        public void onSetPushTime(int code, String pushTime) {
        }

        public void onGetNotificationStatus(int code, int status) {
        }

        public void onError(int errorCode, String message) {
        }
    }
}
