package app.net.http;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.sdk.net.SdkConfig;

/**
 * 用于构建请求参数
 */
public class RequestParams {
    /**
     * Double-checked locking: volatile makes a fully built instance visible to other threads
     * before the second null check is skipped.
     */
    public static volatile RequestParams instance;


    public static RequestParams getInstance() {
        if (instance == null) {
            synchronized (RequestParams.class) {
                if (instance == null) {
                    instance = new RequestParams();
                }
            }
        }
        return instance;
    }

    /**
     * 构建签名参数
     *
     * @param packageSign 包签名
     * @param appId       应用ID
     * @param randoms     随机数
     * @param packageName 包名
     * @param device      设备信息
     * @param sign        签名
     * @return 构建好的参数Map
     */
    public Map<String, Object> buildSignedParams(String packageSign, String appId, String randoms, String packageName, String device, String sign) {
        Map<String, Object> params = new HashMap<>();
        params.put("i1",appId );
        params.put("i2", randoms);
        params.put("i3", SdkConfig.sdkVersion);
        params.put("i4", "");
        // Same literal as "version" in buildAuthParams; change both together.
        params.put("i5", "2.4.4.8");
        params.put("i6", sign);
        params.put("i7", device);
        params.put("i8", packageName);
        params.put("i9", packageSign);
        return params;
    }

    /**
     * 构建授权参数
     *
     * @param packageSign 包签名
     * @param appId       应用ID
     * @param randoms     随机数
     * @param packageName 包名
     * @param device      设备信息
     * @return 构建好的参数Map
     */
    public Map<String, Object> buildAuthParams(String packageSign, String appId, String randoms, String packageName, String device) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("bundleId", "");
        params.put("client", SdkConfig.sdkVersion);
        params.put("device", device);
        params.put("packageName", packageName);
        params.put("packageSign", packageSign);
        params.put("randoms", randoms);
        params.put("version", "2.4.4.8");
        return params;
    }

    /**
     * 构建报告参数
     *
     * @param app             应用标识
     * @param appId           应用ID
     * @param data            数据
     * @param timestamp       时间戳
     * @param encryptionKey   加密密钥
     * @return 构建好的参数Map
     */
    public Map<String, Object> buildReportParams(String app, String appId, JSONObject data, String timestamp, String encryptionKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("a7", app);
        params.put("a5", appId);
        params.put("a8", data);
        params.put("ab", timestamp);
        params.put("ac",encryptionKey);
        return params;
    }
}
