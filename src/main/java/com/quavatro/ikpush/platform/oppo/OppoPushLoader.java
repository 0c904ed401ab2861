/*
 * Obtains an OPPO (Heytap) push register ID and hands it to RegisterHelper under PUSH_TYPE_OPPO,
 * either bound to a user id or to the device. init casts its context to Application, initializes
 * Heytap push and, on supported devices, requests notification permission once an activity
 * resumes. It also installs a RongOppoPushProxy whose register callback stores the ID in
 * rongOppoToken and registers it for uid when a user is bound. register and registerByDeviceId
 * look for a token in this order: Heytap's current register ID, then rongOppoToken, then Rong
 * push's cached token string. Only registerByDeviceId starts a fresh Heytap registration when all
 * three are empty; unRegister resets uid to -1 so later callbacks stop registering for that user.
 */
package com.quavatro.ikpush.platform.oppo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.cyvozo.logger.IKLog;

import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.common.PushCacheHelper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Loads OPPO (Heytap) push and reports its register ID as push type PUSH_TYPE_OPPO through
 * RegisterHelper, both per user and per device.
 */
public class OppoPushLoader extends PushLoader {
    /**
     * Push type code sent with every OPPO token, in both the per-user and the per-device
     * registration.
     */
    public static final int PUSH_TYPE_OPPO = 9;
    /**
     * User currently bound for registration; -1 means none, which makes the proxy callback
     * installed by init skip per-user registration.
     */
    public int uid = -1;
    /**
     * Token used by register; once non-empty it is reused by later register calls and Heytap is
     * not asked again by this instance.
     */
    public String pushToken = "";
    /**
     * Register ID delivered through the RongOppoPushProxy callback; checked before the Rong cache
     * string in getRongCloudOppoCacheToken.
     */
    public String rongOppoToken;

    public OppoPushLoader() {
    }

    /**
     * Returns rongOppoToken if set, else the token from Rong's cached "<type>|<token>" string when
     * its type part equals PushType.OPPO's name, else "". For example, a cache holding the OPPO
     * name, a pipe and "abc" yields "abc", while an entry for any other push type yields "".
     */
    private String getRongCloudOppoCacheToken(Context context) {
        if (!TextUtils.isEmpty(this.rongOppoToken)) {
            return this.rongOppoToken;
        } else {
            // Cached token info is stored as "<pushType>|<token>"
            String pushInfo = PushCacheHelper.getInstance().getCachedTokenInfo(context);
            if (!TextUtils.isEmpty(pushInfo)) {
                // The pipe is escaped because split takes a regular expression, where a bare "|"
                // would split between every character.
                String[] pushInfos = pushInfo.split("\\|");
                if (TextUtils.equals(pushInfos[0], PushType.OPPO.getName()) && !TextUtils.isEmpty(pushInfos[1])) {
                    return pushInfos[1];
                }
            }

            return "";
        }
    }

    public List<String> getSupportLaunchers() {
        return Collections.singletonList("com.oppo.launcher");
    }

    public void init(Context context) {
        HeytapPushManager.init(context, true);
        // On devices without Heytap push support, init stops after Heytap's own init: no
        // permission request and no Rong proxy.
        if (HeytapPushManager.isSupportPush(context)) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                public void onActivityStarted(Activity activity) {
                }

                // The permission request waits for a resumed activity, and the callback
                // unregisters itself so it fires only once per init.
                public void onActivityResumed(Activity activity) {
                    HeytapPushManager.requestNotificationPermission();
                    ((Application) context).unregisterActivityLifecycleCallbacks(this);
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
            RongOppoPushProxy.injection(new RongOppoPushProxy.SimpleCallBackResultService() {
                public void onRegister(int responseCode, String registerID) {
                    // Empty IDs are ignored; a non-empty one is kept for later fallback even if no
                    // user is bound yet.
                    if (!TextUtils.isEmpty(registerID)) {
                        OppoPushLoader.this.rongOppoToken = registerID;
                        if (OppoPushLoader.this.uid != -1) {
                            RegisterHelper.register(context, OppoPushLoader.this.uid, PUSH_TYPE_OPPO, registerID);
                        }
                    }
                }
            });
        }

    }

    /**
     * Stores uid before the support check, so a later proxy callback can still register for this
     * user. When a token is found, the same value goes to RegisterHelper, PushBridgePlugin and
     * Rong's PushManager; when none is found nothing is reported here and the proxy callback from
     * init is the only later path.
     */
    public void register(Context context, int uid) {
        this.uid = uid;
        if (!HeytapPushManager.isSupportPush(context)) {
            return;
        } else {
            if (this.pushToken.isEmpty()) {
                String registerId = HeytapPushManager.getRegisterID();
                if (registerId != null && !registerId.isEmpty()) {
                    this.pushToken = registerId;
                }
            }

            // Falls back to the proxy-delivered or Rong-cached token when Heytap has no register
            // ID yet.
            if (TextUtils.isEmpty(this.pushToken)) {
                this.pushToken = this.getRongCloudOppoCacheToken(context);
            }

            if (!TextUtils.isEmpty(this.pushToken)) {
                RegisterHelper.register(context, uid, PUSH_TYPE_OPPO, this.pushToken);
                PushBridgePlugin.getInstance().onGetPushToken(this.pushToken, "oppo_register");
                PushManager.getInstance().onReceiveToken(context, PushType.OPPO, this.pushToken);
            }

        }
    }

    /**
     * Works independently of uid and pushToken, so device registration neither reads nor changes
     * the per-user state.
     */
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils", "OppoPushLoader registerByDeviceId isSupportPush:" + HeytapPushManager.isSupportPush(context), new Object[0]);
        if (!HeytapPushManager.isSupportPush(context)) {
            return;
        } else {
            String pushToken = HeytapPushManager.getRegisterID();
            if (!TextUtils.isEmpty(pushToken)) {
                RegisterHelper.registerByDeviceId(context, PUSH_TYPE_OPPO, pushToken);
            } else {
                String pushTokenCache = this.getRongCloudOppoCacheToken(context);
                if (TextUtils.isEmpty(pushTokenCache)) {
                    Bundle bundle = PushUtils.getMetaData(context);
                    // Without the metadata bundle there is no app key or secret, so the method
                    // returns without registering.
                    if (bundle == null) {
                        return;
                    }

                    ICallBackResultService result = HeytapPushManager.getPushCallback();
                    // super.onRegister runs first; only responseCode 0 with a non-empty ID is
                    // registered for the device, any other result is just logged.
                    OppoResultBackAdapter resultBack = new OppoResultBackAdapter(result) {
                        public void onRegister(int responseCode, String registerId) {
                            super.onRegister(responseCode, registerId);
                            IKLog.d("PushUtils", String.format(Locale.getDefault(), "OppoPushLoader onRegister:  responseCode %d, token = %s ", responseCode, registerId), new Object[0]);
                            if (responseCode == 0 && !TextUtils.isEmpty(registerId)) {
                                RegisterHelper.registerByDeviceId(context, PUSH_TYPE_OPPO, registerId);
                            } else {
                                IKLog.d("PushUtils", String.format(Locale.getDefault(), "OppoPushLoader register fail, errorCode = %d", responseCode), new Object[0]);
                            }

                        }
                    };
                    // App key and secret come from the metadata entries OPPO_APP_KEY and
                    // OPPO_APP_SECRET.
                    HeytapPushManager.register(context, bundle.getString("OPPO_APP_KEY"), bundle.getString("OPPO_APP_SECRET"), resultBack);
                } else {
                    RegisterHelper.registerByDeviceId(context, PUSH_TYPE_OPPO, pushTokenCache);
                }

            }
        }
    }

    /**
     * Clears the binding only when mUid matches the bound user; pushToken is kept, so a later
     * register reuses it.
     */
    public void unRegister(Context contect, int mUid) {
        if (mUid == this.uid) {
            this.uid = -1;
        }
    }

    /**
     * Only logs the call; no Heytap or RegisterHelper call is made.
     */
    public void unRegisterByDeviceId(Context context) {
        IKLog.d("PushUtils", "OppoPushLoader unRegisterByDeviceId", new Object[0]);
    }
}
