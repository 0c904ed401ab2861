/*
 * Builds and sends requests that register or unregister this app's push channel with a server,
 * either for a signed-in user id or for the device alone. Each public entry point checks its
 * input, then on a background task builds a JSON POST through buildRequest. That body and its URL
 * come from the shared PushFacade config, and makeUrl appends the config's parameter map as an
 * encoded query string. IKNetworkManager posts the request asynchronously, and its callbacks only
 * log or build a status string. The register paths also attach a one-element "meta" list holding a
 * Meta with the push type and token.
 */
package com.quavatro.ikpush.register;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.utils.BuildProps;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.logger.IKLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RegisterHelper {

    public static final String TAG = "RegisterHelper";

    /**
     * Every request reads its values through this on each call, so PushFacade must already hold a
     * config before any register or unregister call runs.
     */
    public static PushFacade.PushConfig getConfig() {
        return PushFacade.getInstance().getPushConfig();
    }

    /**
     * Builds the user-scoped request against the register URL. A failure surfaces as a null return
     * rather than an exception, and every caller checks for null before posting.
     */
    public static BaseRequest buildCommonRequest(final Context context, final int uid) {


        BaseRequest request = null;

        try {
            request = buildRequest(context, getConfig().getRegisterUrl(), uid);
        } catch (Exception e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
        return request;
    }

    /**
     * Same as buildCommonRequest but uses the device register URL and passes uid 0, so the body
     * never carries an "id" key.
     */
    public static BaseRequest buildDeviceCommonRequest(final Context context) {
        BaseRequest request = null;

        try {
            request = buildRequest(context, getConfig().getDeviceRegisterUrl(), 0);
        } catch (Exception e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
        return request;
    }

    /**
     * 构建注册到服务器的请求，消息体：
     * platform 平台，固定为2
     * app      应用名称
     * version  应用版本号
     * model    手机品牌
     * id       用户UID（uid为0时不发送）
     * device_id    设备的SMID
     * rom          系统信息的JSON
     * notify_enable    通知是否已开启（1或0）
     * <p>
     * request配置说明：
     * request.reqUrl   注册url
     * request.reqType  请求类型
     * request.buildType    Build类型
     * request.reqBody  请求消息体
     */
    public static BaseRequest buildRequest(Context context, String url, int uid) {
        // Any exception while building, including makeUrl's IllegalArgumentException for an empty
        // URL, is logged and turned into a null return.
        BaseRequest request = null;
        try {
            request = new BaseRequest();
            request.reqUrl = makeUrl(url, getConfig().getAtomMap());
            request.reqType = IKNetworkManager.REQ_TYPE.POST;
            request.buildType = IKNetworkManager.BUILD_TYPE.JSON;

            HashMap<String, Object> body = new HashMap<>();
            body.put("platform", 2);
            body.put("app", getConfig().getAppName());
            body.put("version", getVersion(context));
            body.put("model", Build.BRAND);

            // A uid of 0 marks a device-only request, so the key is left out entirely; a non-zero
            // uid is sent as a string, not a number.
            if (0 != uid) {
                body.put("id", String.valueOf(uid));
            }
            body.put("device_id", getConfig().getSmid());
            // The ROM info is serialized to a JSON string first, so "rom" arrives as a string
            // value nested inside the JSON body.
            body.put("rom", Jsons.toJson(BuildProps.getRomInfo(context)));


            boolean notifyEnable = PushUtils.isNotificationsEnabled(context);
            body.put("notify_enable",
                    notifyEnable ? 1 : 0);
            request.reqBody = body;
        } catch (Exception e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
            return null;
        }
        return request;
    }

    /**
     * Turns versionName into an integer by joining its dot-separated parts and padding each
     * single-digit part after the first with a leading zero. For example, "3.5.12" becomes "3" +
     * "05" + "12" = 30512. Returns 0 when there is no package manager, and 1 when anything throws,
     * such as a non-numeric part or a result too large for an int.
     */
    public static int getVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return 0;
        }
        try {
            String versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            StringBuilder versionStringBuilder = new StringBuilder();
            String[] versionNameSplits = versionName.split("\\.");
            for (int i = 0; i < versionNameSplits.length; i++) {
                String splits = versionNameSplits[i];
                // The first part is never padded, so "10.2" gives "10" + "02" = 1002.
                if (i == 0)
                    versionStringBuilder.append(splits);
                else if (splits.length() == 1)
                    versionStringBuilder.append("0").append(splits);
                else
                    versionStringBuilder.append(splits);
            }
            return Integer.parseInt(versionStringBuilder.toString());
        } catch (Exception e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
            return 1;
        }
    }

    public static void register(final Context context, final int uid,final int pushType, final String token) {

        // Non-positive uids are dropped before logging or any background work, so no request is
        // sent for them.
        if (uid <= 0) {
            return;
        }

        IKLog.i(TAG, String.format(Locale.US, "initTxPush 开始register_zt uid = %d, pushType = %d, token = %s", uid, pushType, token));

        // Request building reads package info and notification state, and posting goes through the
        // network manager; both run off the calling thread. The lambda keeps the context until it
        // runs.
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildCommonRequest(context, uid);
            if (null == request) {
                return;
            }
            List<Meta> metaList = new ArrayList<>(1);
            metaList.add(new Meta(pushType, token));

            // reqBody is the HashMap that buildRequest created, so the meta list can be added
            // after the shared builder returns.
            request.reqBody.put("meta", metaList);

            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class),

                    new IKNetworkManager.NetworkCallback() {
                        @Override
                        public void onFailure(int statusCode) {
                            IKLog.e(TAG, "register onFailure: " + statusCode);
                        }

                        @Override
                        public void onSuccess(Object object) {
                            IKLog.d(TAG, "register onSuccess: " + object);

                            // Only BaseModel results are inspected; any other success object is
                            // just logged above.
                            if (object instanceof BaseModel) {
                                BaseModel model = (BaseModel) object;

                                String status = "errormsg====" + model.error_msg + "======dm_error=========" + model.dm_error +
                                        "======isSuccess=====" + model.isSuccess();
                            }

                        }
                    });

        });


    }

    /**
     * 反注册
     */
    public static void unRegister(final Context context, final int uid) {


        if (uid <= 0) {
            return;
        }

        IKLog.i(TAG, "unRegister: uid = " + uid);

        // Posts the same user request to the same register URL as register, but with no "meta"
        // list in the body.
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildCommonRequest(context, uid);
            if (null == request) {
                return;
            }

            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class),
                    new IKNetworkManager.NetworkCallback() {
                        @Override
                        public void onFailure(int statusCode) {
                            IKLog.e(TAG, "unRegister onFailure: " + statusCode);
                        }

                        @Override
                        public void onSuccess(Object object) {
                            IKLog.d(TAG, "unRegister onSuccess: " + object);
                        }
                    });
        });

    }

    /**
     * Unlike the uid paths, this has no input check and always schedules a request.
     */
    public static void registerByDeviceId(final Context context, final int pushType, final String token) {
        IKLog.i(TAG, String.format(Locale.US, "registerByDeviceId pushType = %d, token = %s", pushType, token));

        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildDeviceCommonRequest(context);

            if (null == request) {
                return;
            }

            List<Meta> metaList = new ArrayList<>(1);
            metaList.add(new Meta(pushType, token));

            request.reqBody.put("meta", metaList);

            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class),

                    new IKNetworkManager.NetworkCallback() {
                        @Override
                        public void onFailure(int statusCode) {
                            String status = "registerByDeviceId onFailure: " + statusCode;
                        }

                        @Override
                        public void onSuccess(Object object) {
                            String status = "registerByDeviceId onSuccess: " + object;
                        }
                    });

        });

    }

    /**
     * Posts the device request without a "meta" list, mirroring how unRegister differs from
     * register.
     */
    public static void unRegisterByDeviceId(final Context context) {
        IKLog.i(TAG, "unRegisterByDeviceId");

        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildDeviceCommonRequest(context);
            if (null == request) {
                return;
            }

            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class),
                    new IKNetworkManager.NetworkCallback() {
                        @Override
                        public void onFailure(int statusCode) {
                            String status = "unRegister onFailure: " + statusCode;
                        }

                        @Override
                        public void onSuccess(Object object) {
                            String status = "unRegister onSuccess: " + object;
                        }
                    });
        });


    }

    /**
     * Appends each non-null entry of params to url as key=value. For example, "/reg?a=1" with {b:
     * "x y"} gives "/reg?a=1&b=x+y". A null or empty url throws IllegalArgumentException, and
     * buildRequest turns that into a null request.
     */
    public static String makeUrl(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("URL为空");
        }
        StringBuilder sb = new StringBuilder();
        // If the URL already has query parameters, a '&' is added after them; otherwise a '?' is
        // added unless the URL already ends in one. So "/reg" becomes "/reg?" and "/reg?" is left
        // as is.
        if (Uri.parse(url).getQueryParameterNames().size() != 0) {
            sb.append(url).append("&");
        } else {
            sb.append(url);
            if (url.charAt(url.length() - 1) != '?') {
                sb.append("?");
            }
        }
        // 拼接参数
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null value are skipped entirely, so their key does not appear in
                // the URL.
                if (entry.getValue() == null) {
                    continue;
                }
                String key = entry.getKey();
                String value = entry.getValue();
                // '&' separates params, except directly after a '?' or '&'.
                if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                    sb.append("&");
                }
                try {
                    // Only the value is URL-encoded as UTF-8, with spaces becoming '+'; the key is
                    // appended as given.
                    sb.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * One push-channel entry in the "meta" body list. Both register paths send a list holding
     * exactly one, built from the push type and token they received.
     */
    public static class Meta implements Serializable {

        public int push_type;

        public String token;

        public Meta(int pushType, String token) {
            this.push_type = pushType;
            this.token = token;
        }
    }
}
