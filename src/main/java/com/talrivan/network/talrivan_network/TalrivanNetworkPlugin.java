/*
 * Bridges Dart calls on the "talrivan_network" method channel to HTTP work in FlutterHttp and to
 * typed uploads in IKUploadManager. registerWith creates the channel and one handler. The
 * handler's constructor stores the messenger in a static field, which uploadWithType later uses to
 * open a progress channel. get, post, put and upload read a URL, maps and three timeouts, wrap the
 * Result in a ResultGuard and share one OkHttp callback that answers with the body string.
 * download hands the guard to FlutterHttp directly. A typed upload answers with a JSON string and
 * streams float progress to Dart on a second channel.
 */
package com.talrivan.network.talrivan_network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quavatro.cyvozo.file.upload.manager.IKUploadManager;
import com.quavatro.cyvozo.file.upload.manager.UploadConfig;
import com.quavatro.cyvozo.file.upload.manager.UploadListener;

import else_.const_.do_.else_.ResultGuard;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import io.flutter.Log;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * TalrivanNetworkPlugin
 */
public class TalrivanNetworkPlugin implements MethodChannel.MethodCallHandler {
    /**
     * One static Gson serves every upload callback, because each result is turned into a JSON
     * string before it is returned.
     */
    public static Gson gson = new Gson();
    /**
     * Static although it is set in the constructor, so the most recently built handler's messenger
     * is the one every progress channel uses.
     */
    public static BinaryMessenger binaryMessenger;

    public TalrivanNetworkPlugin(BinaryMessenger messenger) {
        this.binaryMessenger = messenger;
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The channel name must match the one the Dart side opens; calls on any other name never
        // reach onMethodCall.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "talrivan_network");
        TalrivanNetworkPlugin talrivanNetworkPlugin = new TalrivanNetworkPlugin(registrar.messenger());
        channel.setMethodCallHandler(talrivanNetworkPlugin);
    }

    //IKUploadManager初始化
    public static void init(Context context, UploadConfig uploadConfig) {
        IKUploadManager.getInstance().init(uploadConfig);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Method names are matched exactly. Anything not listed is answered with notImplemented,
        // which Dart receives as a MissingPluginException.
        switch (call.method) {
            case "enableVerifyCertificate":
                enableVerifyCertificate(call, result);
                break;
            case "setLogEnable":
                setLogEnable(call, result);
                break;
            case "get":
                ikHttpGet(call, result);
                break;
            case "post":
                ikHttpPost(call, result);
                break;
            case "put":
                ikHttpPut(call, result);
                break;
            case "upload":
                ikHttpUpload(call, result);
                break;
            case "download":
                ikHttpDownload(call, result);
                break;
            case "uploadWithType":
                uploadWithType(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    //按类型上传文件
    private void uploadWithType(MethodCall call, MethodChannel.Result result) {

        String type = call.argument("type");
        String path = call.argument("filePath");
        String opt = call.argument("opt");
        String task = call.argument("task");

        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put("task", task);

        //上传进度
        final BasicMessageChannel<Object> progressSender = new BasicMessageChannel<>(binaryMessenger, "upload_with_type_progress", StandardMessageCodec.INSTANCE);
        //主线程
        Handler mHandler = new Handler(Looper.getMainLooper());

        IKUploadManager.getInstance().uploadResourceWithTypeAndOpt(type, path, opt, new UploadListener() {
            @Override
            public void onProgress(long totalSize, long currentSize) {
                // Float division, for example 512 of 2048 gives 0.25. A totalSize of 0 gives NaN
                // or Infinity rather than throwing.
                float progress = currentSize * 1.0F / totalSize;
                Log.d("\u4E0A\u4F20\u8FDB\u5EA6\u56DE\u4F20", "totalSize=" + totalSize + " \uFF1B" + "currentSize=" + currentSize);
                sendProgress(progressSender, mHandler, progress);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                // Failure is reported through result.success with a JSON string, not result.error,
                // so Dart reads the outcome from dm_error and err_msg instead of catching a
                // PlatformException. Progress is then reset to 0.
                HashMap<String, Object> fail = new HashMap<>();
                fail.put("dm_error", errorCode);
                fail.put("err_msg", error);

                String failJson = gson.toJson(fail);
                result.success(failJson);
                sendProgress(progressSender, mHandler, 0);
            }

            @Override
            public void onStart() {
                sendProgress(progressSender, mHandler, 0);
            }

            @Override
            public void onSuccess(String fUrl, String md5) {
                // Success uses the same dm_error/err_msg shape with dm_error 0, plus a nested data
                // object, for example {"dm_error":0,"err_msg":…,"data":{"url":…,"md5":…}}.
                HashMap<String, Object> fail = new HashMap<>();
                fail.put("dm_error", 0);
                fail.put("err_msg", "\u4E0A\u4F20\u6210\u529F");

                HashMap<String, Object> data = new HashMap<>();
                data.put("url", fUrl);
                data.put("md5", md5);
                fail.put("data", data);

                String failJson = gson.toJson(fail);
                result.success(failJson);
                // Sent after the result, so the final 1.0 progress may reach Dart after the upload
                // future has already completed.
                sendProgress(progressSender, mHandler, 1);
            }
        });
    }

    //上传进度
    private void sendProgress(final BasicMessageChannel<Object> progressSender, Handler handler, final float progress) {
        // Flutter channel messages must be sent from the platform (main) thread. Posting to the
        // main-looper handler keeps sends valid whatever thread the upload listener calls on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressSender.send(progress);
            }
        });
    }

    /**
     * setLogEnable
     */
    private void setLogEnable(MethodCall methodCall, MethodChannel.Result result) {
        // The Boolean is handed over as read, so a missing argument passes null to FlutterHttp.
        Boolean enableLog = methodCall.argument("enableLog");
        FlutterHttp.setLogEnable(enableLog);
        result.success(null);
    }


    /**
     * enable VerifyCertificate
     */
    private void enableVerifyCertificate(MethodCall methodCall, MethodChannel.Result result) {
        Boolean enableCertificate = methodCall.argument("enableCertificate");
        FlutterHttp.enableVerifyCertificate(enableCertificate);
        result.success(null);
    }

    /*
     * get timeout from methodCall
     */
    private int getTimeout(MethodCall methodCall, String variable) {
        // A missing argument and an explicit null both yield 0. Any other number is unboxed as
        // given.
        int timeout = 0;
        if (methodCall.hasArgument(variable)) {
            Integer tmp = methodCall.argument(variable);
            if (null != tmp) {
                timeout = tmp;
            }
        }
        return timeout;
    }

    /**
     * IKHTTP get
     */
    private void ikHttpGet(MethodCall methodCall, final MethodChannel.Result result) {
        String url = methodCall.argument("url");
        Map<String, String> headers = methodCall.argument("headers");
        Map<String, Object> queryParams = methodCall.argument("queryParams");
        int connectTimeout = getTimeout(methodCall, "connectTimeout");
        int readTimeout = getTimeout(methodCall, "readTimeout");
        int writeTimeout = getTimeout(methodCall, "writeTimeout");

        // The callback answers through this guard rather than through the raw Result.
        final ResultGuard resultWrapper = new ResultGuard(result);
        // FlutterHttp takes the timeouts in the order connect, write, read. This differs from the
        // order the locals are read in, so keep the positions when editing.
        FlutterHttp.get(url, headers, queryParams, replyWithBody(resultWrapper), connectTimeout, writeTimeout, readTimeout);
    }

    /**
     * IKHTTP post
     */
    private void ikHttpPost(MethodCall methodCall, final MethodChannel.Result result) {
        String url = methodCall.argument("url");
        // The post body is read as a plain Object, so any codec value (string, map, list) is
        // passed through. put, by contrast, expects a Map.
        Object body = methodCall.argument("body");
        Map<String, Object> queryParams = methodCall.argument("queryParams");
        Map<String, String> headers = methodCall.argument("headers");
        int connectTimeout = getTimeout(methodCall, "connectTimeout");
        int readTimeout = getTimeout(methodCall, "readTimeout");
        int writeTimeout = getTimeout(methodCall, "writeTimeout");
        final ResultGuard resultWrapper = new ResultGuard(result);

        FlutterHttp.post(url, body, queryParams, headers, replyWithBody(resultWrapper), connectTimeout, writeTimeout, readTimeout);
    }

    /**
     * IKHTTP put
     */
    private void ikHttpPut(MethodCall methodCall, final MethodChannel.Result result) {
        String url = methodCall.argument("url");
        Map<String, Object> body = methodCall.argument("body");
        Map<String, Object> queryParams = methodCall.argument("queryParams");
        Map<String, String> headers = methodCall.argument("headers");

        int connectTimeout = getTimeout(methodCall, "connectTimeout");
        int readTimeout = getTimeout(methodCall, "readTimeout");
        int writeTimeout = getTimeout(methodCall, "writeTimeout");
        final ResultGuard resultWrapper = new ResultGuard(result);

        FlutterHttp.put(url, body, queryParams, headers, replyWithBody(resultWrapper), connectTimeout, writeTimeout, readTimeout);
    }

    /**
     * IKHTTP upload
     */
    private void

    ikHttpUpload(MethodCall methodCall, final MethodChannel.Result result) {
        String url = methodCall.argument("url");
        String filePath = methodCall.argument("filePath");
        Map<String, Object> queryParams = methodCall.argument("queryParams");
        Map<String, String> headers = methodCall.argument("headers");

        int connectTimeout = getTimeout(methodCall, "connectTimeout");
        int readTimeout = getTimeout(methodCall, "readTimeout");
        int writeTimeout = getTimeout(methodCall, "writeTimeout");
        final ResultGuard resultWrapper = new ResultGuard(result);

        // The file is referenced by path only; opening and streaming it happen inside
        // FlutterHttp.upload.
        FlutterHttp.upload(url, filePath, queryParams, headers, replyWithBody(resultWrapper), connectTimeout, writeTimeout, readTimeout);
    }

    /**
     * The callback of get, post, put and upload. A non-2xx status, or a missing body, resolves
     * successfully with "", which Dart cannot tell from an empty 200 body; a failed read is
     * answered as a failed request. The response is closed either way, also on the non-successful
     * path, where the body was never read and would otherwise hold the connection.
     */
    private static Callback replyWithBody(final ResultGuard resultWrapper) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FlutterHttp.handleFailedResponse(e, resultWrapper);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays "" unless a successful response has a body that reads without error.
                String responseStr = "";
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            responseStr = response.body().string();
                        } catch (IOException e) {
                            // Closed before the failure is reported, so the connection is released
                            // even though this path returns early.
                            response.close();
                            FlutterHttp.handleFailedResponse(e, resultWrapper);
                            return;
                        }
                    }
                }
                response.close();
                resultWrapper.success(responseStr);
            }
        };
    }

    /**
     * IKHTTP download
     */
    private void ikHttpDownload(MethodCall methodCall, final MethodChannel.Result result) {

        String url = methodCall.argument("url");
        String savePath = methodCall.argument("filePath");
        int connectTimeout = getTimeout(methodCall, "connectTimeout");
        int readTimeout = getTimeout(methodCall, "readTimeout");
        int writeTimeout = getTimeout(methodCall, "writeTimeout");

        final ResultGuard resultWrapper = new ResultGuard(result);
        // Unlike the other requests, there is no replyWithBody callback here. FlutterHttp.download
        // receives the guard itself and decides how and when to answer.
        FlutterHttp.download(url, savePath, resultWrapper, connectTimeout, writeTimeout, readTimeout);
    }
}
