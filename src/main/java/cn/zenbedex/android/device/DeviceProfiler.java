/*
 * Collects a device profile, sends it to a profile service and turns the outcome into one string
 * for the caller. collect stores the context, readies a native helper, waits up to ten seconds for
 * a LatchedCallTask, gathers bytes through ProfileCollector and passes them to requestProfile
 * unless parsing is skipped. requestProfile picks the URL, sends the bytes and records success, a
 * returned error response or a failure in the instance fields and FMAgent.mStatus. getProfile
 * reads those fields, so it should run after collect; collect's finally block calls it for the
 * registered callback. The static appContext and sessionId are shared by all instances.
 */
package cn.zenbedex.android.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.zenbedex.android.common.TaskScheduler;
import cn.zenbedex.android.common.UrlBuilder;
import cn.zenbedex.android.common.util.CommonUtils;
import cn.zenbedex.android.common.util.LogUtil;
import cn.zenbedex.android.crypto.keys.KeyHelper;
import cn.zenbedex.android.device.collect.ProfileCollector;
import cn.zenbedex.android.device.collect.ProfileStore;
import cn.zenbedex.android.device.ProfileConfig;
import cn.zenbedex.android.device.config.ResultKeys;
import cn.zenbedex.android.device.config.ServerConfig;
import cn.zenbedex.android.device.net.RequestSender;
import cn.zenbedex.android.device.util.DebugHelper;
import cn.zenbedex.android.device.util.TokenCodec;
import cn.zenbedex.android.device.ParseSlot;
import cn.zenbedex.android.shell.FMAgent;
import cn.zenbedex.android.shell.common.CollectorError;
import cn.zenbedex.android.shell.common.HelperJNI;
import cn.zenbedex.android.shell.exception.FMException;
import cn.zenbedex.android.shell.inter.FMCallback;
import cn.zenbedex.android.shell.utils.BoxUtil;
import cn.zenbedex.android.shell.utils.ShellUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProfiler {

    /**
     * Static, so each collect call replaces the context that every instance and requestProfile's
     * preference and debug calls use.
     */
    public static Context appContext;
    public ProfileCollector collector;
    /**
     * Holds the fingerprint field from a successful response; getProfile returns it only when
     * profileSuccess is true.
     */
    public String cachedResult;
    public long profileStartMillis = 0;
    public long elapsedMillis = 0;
    /**
     * Set only by requestProfile's success branch and reset at the start of each collect.
     */
    public boolean profileSuccess = false;
    public boolean hasError = false;
    /**
     * A non-empty value combined with hasError being false makes getProfile return this raw
     * response text before any other case.
     */
    public String lastErrorResponse = "";
    public static long collectStartMillis;

    /** 跨实例共享的 session id */
    public static String sessionId = "";

    /**
     * Submits a SecureSendTask bound to this instance; any Throwable from scheduling is swallowed,
     * so getProfile still returns its value.
     */
    private void startBackgroundTask() {
        try {
            TaskScheduler.submit(new SecureSendTask(this));
        } catch (Throwable ignored) {
        }
    }

    /**
     * nextInt(999999) yields 0 to 999998; values below 100000 are lifted by 100000, so the suffix
     * always has six digits, e.g. 4321 becomes 104321, appended to the current millisecond
     * timestamp.
     */
    private String generateSessionId() {
        int idx = new Random().nextInt(999999);
        if (idx < 100000) {
            idx += 100000;
        }
        String ts = "" + System.currentTimeMillis();
        return ts + idx;
    }

    /**
     * The latch argument is counted down in the finally block whatever the outcome, so a waiting
     * caller is released even when collection throws.
     */
    public void collect(Context context, String sessionId, CountDownLatch latch, final ParseSlot parseSlot) {
        this.profileSuccess = false;
        DeviceProfiler.appContext = context;
        this.collector = ProfileCollector.create(context);
        FMAgent.mStatus = FMAgent.STATUS_COLLECTING;
        Context currentContext = DeviceProfiler.appContext;
        if (currentContext != null) {
            try {
                // If the native call fails, the library is loaded and the same call is retried
                // once; a second failure is ignored and collection goes on.
                HelperJNI.exprot(21, new Object[]{currentContext});
            } catch (Throwable ignored) {
                try {
                    System.loadLibrary(decodeString("7878757176606d", 90));
                    HelperJNI.exprot(21, new Object[]{DeviceProfiler.appContext});
                } catch (Throwable ignored2) {
                }
            }
        }
        // Clears a leftover short-interval error so it does not carry into this run's error
        // report.
        CollectorError.remove(CollectorError.TYPE.ERROR_SHORT_INTERVAL);
        LogUtil.info(decodeString("585a555356424d0c1e1b11505d5353561705111311150715", 88));
        try {
            collectStartMillis = System.currentTimeMillis();
            // This one-count latch lets the LatchedCallTask signal completion; the await below
            // gives up after 10000 ms and then continues regardless.
            CountDownLatch semaphore = new CountDownLatch(1);
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new LatchedCallTask(this, parseSlot, semaphore));
            // shutdown only stops new submissions; the queued task still runs on its own thread.
            executorService.shutdown();
            try {
                semaphore.await(10000L, TimeUnit.MILLISECONDS);
            } catch (Throwable ignored) {
            }
            this.collector.collect();
            byte[] collected = this.collector.getData();
            // A null result from the collector aborts the run through the general Throwable
            // handler, recording ERROR_PROFILE_FAILED.
            if (collected == null) {
                throw new FMException(decodeString("6872716730223b2f2a2423203e263f68796f716a786b3c6a3c6a", 78));
            }

            // This delay error is added before the request and removed only at the end of
            // requestProfile, so it stays recorded if the request throws or parsing is skipped.
            CollectorError.addError(CollectorError.TYPE.ERROR_PROFILE_DELAY, decodeString("5c5d4d5442514b140f1506181e", 70));
            profileStartMillis = System.currentTimeMillis();
            if (ProfileConfig.skipParse) {
                CollectorError.addError(CollectorError.TYPE.ERROR_ALWAYS_DEMOTION, decodeString("4d525a44424e110a100212190f1f0e", 70));
            } else {
                requestProfile(collected);
            }
        } catch (JSONException e) {
            this.hasError = true;
            FMAgent.mStatus = FMAgent.STATUS_FAILED;
            CollectorError.addError(CollectorError.TYPE.ERROR_JSONERROR, "");
        } catch (Throwable e) {
            this.hasError = true;
            FMAgent.mStatus = FMAgent.STATUS_FAILED;
            JSONObject error = CollectorError.catchErr(e);
            CollectorError.addError(CollectorError.TYPE.ERROR_PROFILE_FAILED, error);
        } finally {
            // Measured from profileStartMillis, which is set only once collection has produced
            // data.
            elapsedMillis = System.currentTimeMillis() - profileStartMillis;
            if (latch != null) {
                latch.countDown();
            }
            FMCallback callback = FMAgent.mfmCallBack;
            if (callback != null) {
                // getProfile runs here on the collecting thread, so its possible 2.5 second sleep
                // also delays release of the finally block.
                callback.onEvent(getProfile(context));
            }
        }
    }

    /**
     * 发送包含设备数据的解析请求
     *
     * @param collected 采集到的设备数据
     * @return 解析结果字符串
     * @throws Exception 请求发送过程中的异常
     */
    private String requestProfile(byte[] collected) throws Exception {
        long requestStart = System.currentTimeMillis();
        FMAgent.mStatus = FMAgent.STATUS_PROFILING;
        String currentEnv = FMAgent.CURRENT_ENV;
        Map extraParams = new HashMap();
        extraParams.put(decodeString("7c5a635c79576e", 114), ProfileConfig.collector);
        extraParams.put(decodeString("7a2461257b237a", 14), ServerConfig.clientTag);

        // Production is the default, so an environment other than sandbox or production still
        // resolves to the production URL when no base URL is configured.
        String profileUrl = ServerConfig.productionUrl;
        if (TextUtils.isEmpty(ProfileConfig.baseUrl)) {
            if (FMAgent.ENV_SANDBOX.equals(currentEnv)) {
                profileUrl = ServerConfig.sandboxUrl;
            } else if (FMAgent.ENV_PRODUCTION.equals(currentEnv)) {
                profileUrl = ServerConfig.productionUrl;
            }
        } else {
            // A configured base URL overrides the environment choice and is joined with the
            // profile path.
            profileUrl = ProfileConfig.baseUrl + ServerConfig.profilePath;
        }

        // Replaces the shared session id on every request, before any send is attempted.
        DeviceProfiler.sessionId = generateSessionId();
        String rawResult = null;

        // An explicit profile URL takes priority; the URL chosen above is then not used, and useV2
        // picks mode 1 over mode 0.
        if (!TextUtils.isEmpty(ProfileConfig.profileUrl)) {
            if (ProfileConfig.useV2) {
                rawResult = RequestSender.send(ProfileConfig.profileUrl, extraParams, collected, 1);
            } else {
                rawResult = RequestSender.send(ProfileConfig.profileUrl, extraParams, collected, 0);
            }
            long requestEnd = System.currentTimeMillis();
            if (DebugHelper.isEnabled(appContext)) {
                decodeString("5841", 104);
                // built but never used
                String debugMessage = decodeString("585e593b2c3c324d", 123)
                        + UrlBuilder.build(ProfileConfig.profileUrl, extraParams)
                        + decodeString("2cf073c0df", 6)
                        + decodeString("440f480b38783f6d2c6b581f451b4d63", 42) + profileStartMillis
                        + decodeString("200730073477517c5b182f052b0d53", 90) + requestEnd
                        + decodeString("206130613411571d4b1a3f6e226a2a12", 60)
                        + (requestEnd - requestStart);
            }

        } else if (!TextUtils.isEmpty(ProfileConfig.secondaryUrl) && !TextUtils.isEmpty(ProfileConfig.tertiaryUrl)) {
            // With both secondary and tertiary URLs set, the result comes from the chosen URL in
            // mode 2 and the tertiary send's result is discarded.
            rawResult = RequestSender.send(profileUrl, extraParams, collected, 2);
            RequestSender.send(ProfileConfig.tertiaryUrl, extraParams, collected, 0);
        } else if (!TextUtils.isEmpty(ProfileConfig.secondaryUrl)) {
            rawResult = RequestSender.send(ProfileConfig.secondaryUrl, extraParams, collected, 0);
        } else if (!TextUtils.isEmpty(ProfileConfig.tertiaryUrl)) {
            rawResult = RequestSender.send(profileUrl, extraParams, collected, 2);
            RequestSender.send(ProfileConfig.tertiaryUrl, extraParams, collected, 0);
        } else {
            rawResult = RequestSender.send(profileUrl, extraParams, collected, 2);
        }

        TextUtils.isEmpty(rawResult);

        // A null or non-JSON result makes this constructor throw JSONException, which collect
        // handles.
        JSONObject responseJson = new JSONObject(rawResult);
        // The status field is compared with two expected values; the first is success, the second
        // a returned error, and anything else is a failure.
        if (decodeString("3c5d30", 100).equals(responseJson.optString(decodeString("6f2d682c", 24)))) {
            this.profileSuccess = true;
            this.hasError = true;
            FMAgent.mStatus = FMAgent.STATUS_SUCCESSFUL;
            JSONObject data = responseJson.optJSONObject(decodeString("7e7d647b7d63", 83));
            if (data != null) {
                final String rawFingerprint = data.optString(decodeString("7811701f7b3856", 51));
                this.cachedResult = rawFingerprint;
                if (!ProfileConfig.disableCache) {
                    // The normalized token is persisted under the token preference key unless
                    // caching is disabled; cachedResult keeps the un-normalized value.
                    final String hexFingerprint = TokenCodec.normalize(rawFingerprint);
                    CommonUtils.saveString(appContext, ServerConfig.tokenPrefKey, hexFingerprint);
                }
            }
            ProfileStore.getInstance().save(appContext);
        } else if (decodeString("3d0e35", 54).equals(responseJson.optString(decodeString("6f016800", 52)))) {
            FMAgent.mStatus = FMAgent.STATUS_FAILED;
            this.hasError = false;
            // Keeping the raw response here lets getProfile hand it back unchanged to the caller.
            this.lastErrorResponse = rawResult;
        } else {
            this.hasError = true;
            FMAgent.mStatus = FMAgent.STATUS_FAILED;
            CollectorError.addError(CollectorError.TYPE.ERROR_PROFILE_FAILED, rawResult);
        }
        // Reached only when no exception occurred, so the delay error recorded in collect is
        // dropped on every completed request.
        CollectorError.remove(CollectorError.TYPE.ERROR_PROFILE_DELAY);
        return rawResult;
    }

    /**
     * 构建错误/降级场景的 JSON 数据
     *
     * @param bodyContent 包装在 body 内的主要数据内容
     * @return 构建好的 JSON 字符串
     * @throws JSONException 当 JSON 构建失败时
     */
    private String buildErrorJson(String bodyContent) throws JSONException {
        JSONObject root = new JSONObject();

        // The result is a flat object: error flag 1, clientTag under the session key, the
        // collected error code and message, and the body text, passed through limitBox with the
        // configured boxLimit.
        root.put(ResultKeys.errorKey, 1);
        root.put(ResultKeys.sessionKey, ServerConfig.clientTag);

        String errorCode = CollectorError.getErrorCode();
        String errorMsg = CollectorError.getErrorMsg();

        root.put("e", errorCode);
        root.put("msg", errorMsg);
        root.put(ResultKeys.bodyKey, bodyContent);

        return BoxUtil.limitBox(root, ProfileConfig.boxLimit);
    }

    public String getProfile(Context context) {
        try {
            // Elapsed whole days since FMAgent init, truncated by integer division; for example 36
            // hours gives 1.
            int daysSinceInit = (int) ((System.currentTimeMillis() - FMAgent.mStartInitTime) / (24L * 60L * 60L * 1000L));

            // After more than 15 days the agent is re-initialised for production and the method
            // sleeps 2.5 seconds before building its result.
            if (daysSinceInit > 15 && context != null) {
                FMAgent.init(context, FMAgent.ENV_PRODUCTION);
                Thread.sleep(2500L);
            }

            if (!hasError && !TextUtils.isEmpty(lastErrorResponse)) {
                return lastErrorResponse;
            }

            if (!profileSuccess) {
                String dataToReport;

                // With caching on, a stored device id is normalized and returned at once;
                // otherwise an error JSON wrapping the collector URL is built.
                if (!ProfileConfig.disableCache) {
                    String deviceId = ShellUtils.readDeviceId(context);
                    if (!TextUtils.isEmpty(deviceId)) {
                        String unescapedDeviceId = TokenCodec.normalize(deviceId);
                        startBackgroundTask();
                        return unescapedDeviceId;
                    } else {
                        dataToReport = buildErrorJson(this.collector.getUrl());
                        // With caching on, the background send starts only when the status is
                        // failed; with caching off it always starts.
                        if (FMAgent.mStatus.equals(FMAgent.STATUS_FAILED)) {
                            startBackgroundTask();
                        }
                    }
                } else {
                    dataToReport = buildErrorJson(this.collector.getUrl());
                    startBackgroundTask();
                }

                // URL-safe, unwrapped and unpadded Base64 of the error JSON, prefixed with
                // ServerConfig.prefix.
                String base64Data = Base64.encodeToString(
                        dataToReport.getBytes(ServerConfig.charset),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING
                );
                String finalResult = ServerConfig.prefix + base64Data;

                // Re-initialises for 1 to 14 days; exactly 15 days triggers neither this nor the
                // earlier re-init.
                if (daysSinceInit >= 1 && daysSinceInit < 15 && context != null) {
                    FMAgent.init(context, FMAgent.ENV_PRODUCTION);
                }
                LogUtil.info(decodeString("4b1f564b1445194711732c7e3b2668207e20783678", 4));
                return finalResult;
            }

            return this.cachedResult;

        } catch (Throwable e) {
            // Any failure, including in the sleep or JSON building, is returned as the serialized
            // error object instead of being thrown.
            JSONObject error = CollectorError.catchErr(e);
            return error.toString();
        }
    }

    public static ProfileCollector getCollector(DeviceProfiler profiler) {
        return profiler.collector;
    }

    /**
     * Static entry point that lets other classes run the private requestProfile on a given
     * instance.
     */
    public static String buildProfile(DeviceProfiler profiler, byte[] data) throws Exception {
        return profiler.requestProfile(data);
    }

    public static void registerCryptoBridge() {
        KeyHelper.register(new JniCryptoBridge());
    }

    /**
     * Turns each pair of lowercase hex digits into one byte, e.g. "ab" becomes 0xab; an odd
     * trailing character is ignored.
     */
    public static String decodeString(String hexStr, int seed) {
        try {
            byte[] encode = new byte[hexStr.length() / 2];
            char[] chars = hexStr.toCharArray();
            for (int i = 0; i < encode.length; i++) {
                encode[i] = (byte) (("0123456789abcdef".indexOf(chars[i * 2]) << 4) | ("0123456789abcdef".indexOf(chars[i * 2 + 1])));
            }
            // The key is the seed XORed with 57, and the first byte is XORed with 12 alone.
            byte key = (byte) (seed ^ 57);
            encode[0] = (byte) (encode[0] ^ 12);
            // each byte is XORed with the key and the previous encoded byte
            byte previous = encode[0];
            // Each later byte is XORed with the key and the previous input byte, saved in b before
            // overwriting, so decoding runs in one forward pass.
            for (int i = 1; i < encode.length; i++) {
                byte b = encode[i];
                encode[i] = (byte) (previous ^ encode[i] ^ key);
                previous = b;
            }
            return new String(encode, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
