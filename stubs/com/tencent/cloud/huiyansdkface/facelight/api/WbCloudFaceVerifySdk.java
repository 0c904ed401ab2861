// Stand-in for the Tencent Cloud face-verify (Huiyan) SDK entry point: the real one logs in to the
// vendor service, which validates the keyLicence, and then runs a camera liveness flow. Here login
// checks the input data and then refuses the licence (this stand-in validates none), so the flow is
// never reached; answers are handed back on the main looper.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initAdvSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        initSdk(context, data, listener);
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        InputData in = data == null ? null : (InputData) data.getSerializable("inputData");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (in == null || TextUtils.isEmpty(in.faceId) || TextUtils.isEmpty(in.orderNo) || TextUtils.isEmpty(in.appId)
                    || TextUtils.isEmpty(in.nonce) || TextUtils.isEmpty(in.userId) || TextUtils.isEmpty(in.sign)
                    || TextUtils.isEmpty(in.keyLicence)) {
                listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000", "传入参数有误", "input data incomplete"));
            } else {
                listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainLoginServer", "12001", "licence 校验未通过",
                        "keyLicence not accepted: this stand-in validates no licence"));
            }
        });
    }

    /** Runs only after a login succeeded, which never happens here: answers that none did. */
    public void startWbFaceVerifySdk(Activity activity, WbCloudFaceVerifyResultListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFinish(new WbFaceVerifyResult(false, null, null,
                new WbFaceError("WBFaceErrorDomainParams", "12002", "未登录", "no login succeeded"))));
    }

    public static class InputData implements Serializable {
        public final String faceId, orderNo, appId, version, nonce, userId, sign, keyLicence;
        public final FaceVerifyStatus.Mode mode;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce, String userId,
                         String sign, FaceVerifyStatus.Mode mode, String keyLicence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.keyLicence = keyLicence;
        }
    }
}
