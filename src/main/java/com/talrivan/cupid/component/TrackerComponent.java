/*
 * Sets up, once per process, the pipeline that uploads tracking logs. init picks the upload URL by
 * environment, creates a cached thread pool and a DNS-optimized OkHttp client, then registers an
 * uploader with Tracker. Each batch handed to that uploader is turned into stream JSON, gzipped on
 * the pool, and posted asynchronously as an octet-stream body. The client's DNS adapter gets its
 * config from the URL genDnsConfigUrl builds, which reads the saved host override on every call.
 */
package com.talrivan.cupid.component;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.talrivan.cupid.CupidConfig;
import com.talrivan.cupid.TrackerArgumentsManager;
import com.talrivan.cupid.utils.SPUtil;
import com.talrivan.network.talrivan_network.FlutterHttp;
import com.talrivan.network.talrivan_network.UrlUtils;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.zip.GZipUtils;
import com.quavatro.cyvozo.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.quality.HttpEventListener;
import com.quavatro.inke.base.track.JsonStream;
import com.quavatro.inke.base.track.Tracker;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Headers;

import network.common.params.CommonParams;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import async.AsyncTask;

public class TrackerComponent {

    public static final String TAG = "TrackerComponent";

    public static final MediaType STREAM = MediaType.parse("application/octet-stream; charset=utf-8");

    /**
     * Created in init and used only for the JSON-and-gzip step of each upload.
     */
    public static Executor sTrackerExecutor;

    /**
     * Shared by every upload and null until init has run.
     */
    public static OkHttpClient mHttpClient;

    /**
     * Starts from the manager's static upload URL; init always overwrites it with the test or
     * release path.
     */
    public static String mLogUploadPath = TrackerArgumentsManager.uploadUrl;

    /**
     * Set only after Tracker.init returns, so an exception earlier in init leaves it false and a
     * later call retries the whole setup.
     */
    public static boolean isInit = false;

    /**
     * Where the time config (and the DNS host lists in it) comes from; a run on this machine points
     * it at 127.0.0.1.
     */
    public static String sDnsConfigBaseUrl = "https://ztapi.tracker-host.example/time/getconfig";

    public static String genDnsConfigUrl(Context context) {
        String currentDnsUrl = SPUtil.getDnsOptUrl();
        String baseUrl = sDnsConfigBaseUrl;
        String HOST_2 = "tracker-host.example";
        if (!TextUtils.isEmpty(currentDnsUrl)) {
            baseUrl = baseUrl.replaceFirst(HOST_2,currentDnsUrl);
        }
        IKLog.d("替换host", "原生 genDnsConfigUrl dnsConfigUrl=" + baseUrl,new Object[0]);
        return String.format("%s?session=502000&cv=%s&uid=%s", baseUrl, TrackerArgumentsManager.getInstance().getCv(context), TrackerArgumentsManager.getInstance().getUid(context));
    }

    public static void init() {
        if (isInit) {
            return;
        }
        if (CupidConfig.isTestEnv()) {
            mLogUploadPath = "http://test-maidian.tracker-host.example/log/upload";
        } else {
            mLogUploadPath = TrackerArgumentsManager.getInstance().getReleaseUploadUrl();
        }
        sTrackerExecutor = Executors.newCachedThreadPool();
        Application application = GlobalContext.getApplication();
        OkHttpClient.Builder builder = FlutterHttp.DEFAULT_CIENT_BUILDER_SUPPLIER.get();
        builder.eventListenerFactory(HttpEventListener.FACTORY);
        // Passed as a supplier, so the URL is rebuilt whenever the adapter asks for it and picks
        // up a saved host changed after init.
        mHttpClient = DnsOptimizeAdapter.build(application, builder, () -> genDnsConfigUrl(GlobalContext.getAppContext()));
        IKLog.i("原生log", TAG + " okHttpClient build 完成", new Object[0]);
        // gzip each batch of log objects on the tracker executor, then post it to the upload path
        Tracker.init(((logObjects, onSuccess, onError) -> AsyncTask.supplyAsync(() -> GZipUtils.gzip(JsonStream.toStreamJson(logObjects).getBytes()), sTrackerExecutor, null)
                .thenApply(bytesAtomicReference -> {
                    // The gzipped JSON produced by the supply step on the tracker executor.
                    byte[] bytes = bytesAtomicReference.get();
                    Request.Builder requestBuilder = new Request.Builder();
                    // UrlUtils adds the common request parameters to the upload path.
                    requestBuilder.url(UrlUtils.buildPostUrl(mLogUploadPath, CommonParams.create(), ""));
                    requestBuilder.post(RequestBody.create(STREAM, bytes));
                    requestBuilder.headers(new Headers.Builder().build());
                    Request request = requestBuilder.build();
                    // enqueue returns at once; a failure is only logged and nothing here retries
                    // the batch.
                    mHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            IKLog.e(TAG, call.request().toString(), e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            String result = "onResponse: " + response.toString();
                            // Closing the response releases its connection back to the client.
                            response.close();
                        }
                    });
                            return null;
                        })
        ), null, TimeUnit.SECONDS.toMillis(15));

        isInit = true;
    }
}
