/*
 * Registers the app for Firebase Cloud Messaging and hands the resulting token to PushManager.
 * register logs its progress under reportId. It stops early with an error report if Firebase
 * options cannot be read from resources or FirebaseApp fails to initialize. Otherwise it enables
 * auto-init, checks Play services and requests the token asynchronously. The completion callback
 * passes on either the fresh token or, when the request fails, a previously cached token for this
 * push type.
 */
package io.rong.push.platform.google;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import push.report.error.util.PushErrorReporter;

import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;
import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.core.PushUtils;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;

public class FCMPush implements IPush {

    @Override
    public PushType getPushType() {
        return PushType.GOOGLE_FCM;
    }

    @Override
    public void register(final Context context, PushConfig config, long reportId) {
        // reportId only tags the log entries, so the steps of one registration can be matched up.
        FwLog.info(
                FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", reportId)
                        .add("pushType", PushType.GOOGLE_FCM.getName())
                        .add("info", "start register"));
        // A null result means the Firebase configuration resources are absent, so neither
        // initialization nor the token request is attempted.
        final FirebaseOptions firebaseOptions = FirebaseOptions.fromResource(context);
        if (firebaseOptions == null) {
            FwLog.info(
                    FwLog.LogTag.L_PUSH_CONFIG_REGISTER_R,
                    FwLog.param("id", reportId)
                            .add("pushType", PushType.GOOGLE_FCM.getName())
                            .add("info", "load fcm sdk applicationId failed, please check."));
            PushErrorReporter.reportError(
                    PushType.GOOGLE_FCM, -1, "load fcm sdk applicationId failed, please check config.");
            return;
        }
        try {
            // A failure here reports the exception message and returns before FirebaseMessaging is
            // touched.
            FirebaseApp.initializeApp(context);
        } catch (Exception e) {
            FwLog.info(
                    FwLog.LogTag.L_PUSH_CONFIG_REGISTER_R,
                    FwLog.param("id", reportId)
                            .add("pushType", PushType.GOOGLE_FCM.getName())
                            .add("info", "FirebaseApp initializeApp failed，e:" + e.getMessage()));
            PushErrorReporter.reportError(
                    PushType.GOOGLE_FCM, -1, "FirebaseApp initializeApp failed，e:" + e.getMessage());
            return;
        }
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            long result = PushUtils.checkPlayServices(context);
            // A failed Play services check is reported but does not stop the token request below.
            if (result != ConnectionResult.SUCCESS) {
                PushManager.getInstance().onErrorResponse(context, PushType.GOOGLE_FCM, "checkPlayServices", result);
                PushErrorReporter.reportError(PushType.GOOGLE_FCM, result, "checkPlayServices failed, result:" + result);
            }
            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // The cached token is read before checking the outcome but is used
                            // only on failure, both in the log entry and as a fallback.
                            String cachedToken = PushCacheHelper.getInstance()
                                    .getToken(context)
                                    .get(PushType.GOOGLE_FCM.getName());
                            if (!task.isSuccessful()) {
                                FwLog.info(
                                        FwLog.LogTag.L_PUSH_CONFIG_S,
                                        FwLog.param("cachedToken", cachedToken)
                                                .add("pushType", PushType.GOOGLE_FCM.getName())
                                                .add("info", "get fcm token error "));
                                // With a non-empty cached token the failure is not reported and
                                // PushManager receives that token instead; only with none is an
                                // error reported, using the task's exception message when one
                                // exists.
                                if (!TextUtils.isEmpty(cachedToken)) {
                                    PushManager.getInstance()
                                            .onReceiveToken(context, PushType.GOOGLE_FCM, cachedToken, true);
                                } else {
                                    Exception e = task.getException();
                                    PushErrorReporter.reportError(
                                            getPushType(),
                                            -1,
                                            e == null ? "get fcm token error" : e.getMessage());
                                }
                                return;
                            }
                            // On success the fresh token is passed on regardless of the cached
                            // value.
                            String token = task.getResult();
                            PushManager.getInstance().onReceiveToken(context, PushType.GOOGLE_FCM, token, true);
                        }
                    });
        } catch (Exception e) {
            // Covers exceptions raised while obtaining FirebaseMessaging or registering the
            // listener; exceptions thrown inside the asynchronous callback are not caught here.
            RLog.e("FCMPush", "getInstance() is null", e);
            PushErrorReporter.reportError(
                    PushType.GOOGLE_FCM, -1, "getInstance() is null, please check fcm sdk config.");
        }
    }
}
