/*
 * Runs a cloud face verification for a Flutter caller and checks ID numbers. openCloudFaceService
 * packs the order and signature data into a config Bundle and initialises the SDK with it. It then
 * starts verification from the login-success callback and reports to the given
 * MethodChannel.Result, with every path through the login and result callbacks ending in one
 * success or error call on it. init is a separate pass-through to the SDK's advanced
 * initialisation, and vericyId normalises an ID string before handing the check to
 * IdentifyCardValidate.
 */
package com.talrivan.faceverify.talrivan_faceverify;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FaceVerifyManager {

    public static final String TAG ="FaceVerifyManager";
    public static final String DATA_MODE_REFLECT = "data_mode_reflect";
    public static final String DATA_MODE_REFLECT_DESENSE = "data_mode_reflect_desense";
    public static final String DATA_MODE_ACT = "data_mode_act";
    public static final String DATA_MODE_ACT_DESENSE = "data_mode_act_desense";
    public static final String DATA_MODE_NUM = "data_mode_num";

    public String compareType ="none";

    /**
     * Forwards the Bundle and listener unchanged to initAdvSdk, so the login outcome arrives only
     * through callback.
     */
    public static void init(Context context, final Bundle userInfo, WbCloudFaceVerifyLoginListener callback){
        WbCloudFaceVerifySdk.getInstance().initAdvSdk(context, userInfo, callback);
    }

    /**
     * Returns at once, and the outcome reaches methodResult later from the SDK callbacks: a
     * six-entry map, an error with the SDK's code and description, or code "-1" when no error
     * object is supplied.
     */
    public static void openCloudFaceService(final Activity activity, String faceId, String userName, String idType, String idNo, final String orderNo, String appId, String version, String nonce, String userId, String sign, final int mode, final String keyLicence,final String compareType,final MethodChannel.Result methodResult) {
        final Bundle config = new Bundle();
        // InputData carries faceId, orderNo, appId, version, nonce, userId, sign and keyLicence
        // with the GRADE mode, and the remaining options set the result pages, colour mode, video
        // upload, voice and the caller's compareType.
        config.putSerializable("inputData",new WbCloudFaceVerifySdk.InputData(faceId,orderNo,appId,version,nonce,userId,sign, FaceVerifyStatus.Mode.GRADE,keyLicence));
        config.putBoolean("showSuccessPage",true);
        config.putBoolean("showFailPage",true);
        config.putString("colorMode","white");
        config.putBoolean("videoUpload",true);
        config.putBoolean("playVoice",true);
        config.putString("compareType",compareType);
        // The SDK is initialised with the application context, while the Activity itself is kept
        // for startWbFaceVerifySdk, which runs only after login succeeds.
        WbCloudFaceVerifySdk.getInstance().initSdk(activity.getApplicationContext(), config, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(activity, new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        // A null result and a failure without an error object both end as error
                        // "-1", so the Flutter side receives exactly one reply from this callback.
                        if (result != null) {
                            if (result.isSuccess()) {
                                String message = "刷脸成功! Sign=" + result.getSign()
                                        + "; liveRate=" + result.getLiveRate()
                                        + "; similarity=" + result.getSimilarity()+"userImageString="+result.getUserImageString();
                                // isSuccess is always true in this branch, and liveRate,
                                // similarity and userImageString are passed through as the SDK
                                // returns them.
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("isSuccess", result.isSuccess());
                                resultMap.put("sign", result.getSign());
                                resultMap.put("liveRate", result.getLiveRate());
                                resultMap.put("similarity", result.getSimilarity());
                                resultMap.put("orderNo", result.getOrderNo());
                                resultMap.put("userImageString", result.getUserImageString());
                                methodResult.success(resultMap);
                            } else {
                                WbFaceError error = result.getError();
                                if (error != null) {
                                    String message = "刷脸失败！domain=" + error.getDomain()
                                            + " ;code= " + error.getCode()
                                            + " ;desc=" + error.getDesc()
                                            + ";reason=" + error.getReason();
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        String compareMessage = "对比失败，liveRate=" + result.getLiveRate()
                                                + "; similarity=" + result.getSimilarity();
                                    }
                                    // Only code and description reach Flutter, while domain and
                                    // reason appear only in the local message strings.
                                    methodResult.error(error.getCode(), error.getDesc(),null);
                                } else {
                                    methodResult.error("-1","刷脸验证失败",null);
                                }
                            }
                        } else {
                            methodResult.error("-1","刷脸验证失败",null);
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                if (error != null) {
                    String message = "登录失败！domain=" + error.getDomain()
                            + " ;code= " + error.getCode()
                            + " ;desc=" + error.getDesc()
                            + ";reason=" + error.getReason();
                    methodResult.error(error.getCode(), error.getDesc(),null);
                } else {
                    methodResult.error("-1","登录刷脸失败",null);
                }
            }
        });
    }

    /**
     * Returns false for null or empty input; otherwise lower-case x becomes upper-case X before
     * validation, so "1234x" is checked as "1234X", and true comes back only when
     * validate_effective returns that normalised string.
     */
    public static boolean vericyId(String arg){
        boolean result = false;
        if ((arg==null)||(arg.length()==0)){
            return false;
        }
        if (arg.contains("x")){
            arg = arg.replace('x','X');
        }
        String id = arg;
        IdentifyCardValidate m = new IdentifyCardValidate();
        // the ID is valid when the validator hands it back unchanged
        String mString = m.validate_effective(id);
        if (mString.equals(id)){
            result = true;
        }
        return result;
    }

}
