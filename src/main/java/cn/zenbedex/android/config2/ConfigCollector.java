/*
 * Requests configuration either with a freshly generated key pair or with keys and request data
 * cached in preferences. upload generates the pair, builds signed parameters through signParams
 * and sends them through a ConfigObservable that notifies the caller's observer. fetchConfig reads
 * four cached strings, may schedule a ConfigFetchTask, and replays the cached request with the
 * decoded keys. It falls back to an empty ConfigPayload when the cache is incomplete.
 */
package cn.zenbedex.android.config2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.zenbedex.android.codec.ResponseParser;
import cn.zenbedex.android.codec.ResponseParserDelegate;
import cn.zenbedex.android.common.Constants;
import cn.zenbedex.android.common.DeviceInfoProvider;
import cn.zenbedex.android.common.ParamsEncoder;
import cn.zenbedex.android.common.TaskScheduler;
import cn.zenbedex.android.common.util.LogUtil;
import cn.zenbedex.android.common.util.PrefsStore;
import cn.zenbedex.android.crypto.keys.KeyHelper;
import cn.zenbedex.android.codec.ParseStrategy;

import java.lang.ref.WeakReference;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

public class ConfigCollector {

    /**
     * 使用本地缓存的配置获取响应结果，不触发后台刷新
     *
     * @return 请求响应结果
     */
    public static ParseStrategy collect() {
        // Passing true skips scheduling the background task, so only the cache is read and the
        // null arguments go unused.
        return fetchConfig(null, true, null);
    }


    /**
     * 生成密钥对并请求配置，结果通知给回调中的观察者
     */
    public static void collect(String partnerCode, final WeakReference<Observer> callback) {

       upload(partnerCode, callback);
    }

    public static void upload(String partnerCode, final WeakReference<Observer> callback) {
        // If the pair or either of its keys is null, nothing is sent and the observer is never
        // notified.
        final KeyPair keyPair = KeyHelper.generateKeyPair();

        if (keyPair != null && keyPair.getPublic() != null && keyPair.getPrivate() != null) {

            // 公钥 (URL_SAFE | NO_WRAP)
            final String pk2 = new String(Base64.encode(keyPair.getPublic().getEncoded(), Base64.NO_WRAP | Base64.URL_SAFE));
            // The public key uses the same URL_SAFE | NO_WRAP flags that fetchConfig uses to
            // decode cached keys.
            final String params = signParams(partnerCode, pk2);

            LogUtil.dev("Collect config -->" + params);


            ConfigObservable parseStrategy = new ConfigObservable();

            // The observer is attached only if the weak reference has not been cleared; otherwise
            // the request still runs, unobserved.
            Observer observer = callback.get();
            if (null != observer) {
                parseStrategy.addObserver(observer);
            }

            parseStrategy.setParser(new ResponseParser());

            // Observers are removed as soon as request returns, so the callback only sees
            // notifications made during this call. The empty last argument contrasts with the
            // cached "vk" value passed in fetchConfig.
            parseStrategy.request(params, keyPair.getPublic(), keyPair.getPrivate(), "");

           //删除所有已登记观察者
            parseStrategy.deleteObservers();
        }
    }


    /**
     * 获取配置响应信息，使用本地缓存的密钥与配置。
     *
     * @param partnerCode partnerCode
     * @param refresh     为 false 时安排后台任务重新获取
     * @return 配置信息
     */
    public static ParseStrategy fetchConfig(String partnerCode, boolean refresh, final Observer callback) {

        Context context = DeviceInfoProvider.getContext();
        //公钥和私钥
        String t1 = (String) PrefsStore.read(context, "bk", (Object) "");
        String t2 = (String) PrefsStore.read(context, "ik", (Object) "");
        String t3 = (String) PrefsStore.read(context, "ck", (Object) "");
        String t4 = (String) PrefsStore.read(context, "vk", (Object) "");
        // The task is queued before any cache check, so it is scheduled even when an empty payload
        // is returned.
        if (!refresh)
            TaskScheduler.schedule(new ConfigFetchTask(partnerCode, callback));

        // "vk" is not checked, so an empty t4 still reaches request.
        if (TextUtils.isEmpty(t1) || TextUtils.isEmpty(t2) || TextUtils.isEmpty(t3)) {
            return newPayload();
        }

        PublicKey publicKey = KeyHelper.decodePublicKey(Base64.decode(t1, Base64.NO_WRAP | Base64.URL_SAFE));//公钥
        PrivateKey privateKey = KeyHelper.decodePrivateKey(Base64.decode(t2, Base64.NO_WRAP | Base64.URL_SAFE));//私钥

        // A null from either decoder falls back to the empty payload instead of attempting the
        // request.
        if (publicKey == null || privateKey == null)
            return newPayload();

        ConfigObservable strategy = new ConfigObservable();

        // Cached replay parses with ResponseParserDelegate, while upload uses ResponseParser.
        strategy.setParser(new ResponseParserDelegate());

        return strategy.request(t3, publicKey, privateKey, t4);
    }

    public static ParseStrategy newPayload() {

        return new ConfigPayload();
    }


    /**
     * 获取配置响应信息，并安排后台任务重新获取。
     *
     * @param partnerCode partnerCode
     * @param callback 回调
     * @return 配置信息
     */
    public static ParseStrategy fetchConfig(String partnerCode, Observer callback) {

        // false makes this both return the cached result and queue a ConfigFetchTask that receives
        // the callback.
        return fetchConfig(partnerCode, false, callback);
    }

    /**
     * @param pk2         公钥
     * @param partnerCode partnerCode
     * @return 编码并签名后的请求字符串
     */
    public static String signParams(String partnerCode, String pk2) {

        //获取包名
        Context context = DeviceInfoProvider.getContext();
        // Stays empty without a context, so appPackageName is then sent empty.
        String packageName = "";
        //context不为空才能获取包名
        if(context!=null) {
            packageName = context.getPackageName();
        }
        Map<String, String> params = new HashMap<>();
        params.put("partnerCode", partnerCode);
        params.put("channelCode", Constants.CHANNEL_CODE);
        params.put("appPackageName", packageName);
        params.put("s", pk2);

        // The map is encoded together with CONFIG_PATH, and the encoded string is then signed.
        return ParamsEncoder.sign(ParamsEncoder.encode(Constants.CONFIG_PATH, params));
    }
}
