/*
 * Uploads one file per call from a shared instance. The checks run on the caller's thread: config,
 * file existence, and an MD5 read of the whole file. A failing check calls onFailure synchronously
 * and returns. The multipart request is then enqueued on the OkHttp client, so progress, success
 * and later failures arrive on OkHttp's threads. The config is copied into a local once per
 * upload, so an init during an upload does not affect it.
 */
package com.quavatro.cyvozo.file.upload.manager;

import android.text.TextUtils;

import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.Progressive;
import com.wellara.core.network.model.BaseModel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;
import okio.HashingSource;
import okio.Okio;

import java.io.File;
import java.io.IOException;

/**
 * Uploads resource files (images, voice, video...) to the upload server set by {@link #init}: a
 * multipart POST with the resource type, the upload option and the file. The server answers
 * {"dm_error":0,"url":"..."}; the listener gets that URL and the file's MD5.
 */
public class IKUploadManager {
    public static final String TAG = "IKUploadManager";

    /**
     * Negative codes are the manager's own failures. An HTTP error passes the status code and a
     * server failure passes dm_error, so listeners see three code spaces.
     */
    public static final int ERROR_NOT_INIT = -1;
    public static final int ERROR_FILE = -2;
    public static final int ERROR_NETWORK = -3;
    public static final int ERROR_RESPONSE = -4;

    private static final MediaType STREAM = MediaType.parse("application/octet-stream");
    private static final IKUploadManager INSTANCE = new IKUploadManager();

    /**
     * volatile so that an init on one thread is seen by uploads started on another.
     */
    private volatile UploadConfig mConfig;

    public static IKUploadManager getInstance() {
        return INSTANCE;
    }

    public void init(UploadConfig config) {
        mConfig = config;
    }

    public void uploadResourceWithTypeAndOpt(String type, String filePath, String opt, final UploadListener listener) {
        // Fires before any check, so even an upload that fails at once gets onStart.
        listener.onStart();
        UploadConfig config = mConfig;
        if (config == null || TextUtils.isEmpty(config.getUploadUrl())) {
            listener.onFailure(ERROR_NOT_INIT, "IKUploadManager is not initialized");
            return;
        }
        final File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            listener.onFailure(ERROR_FILE, "file not found: " + filePath);
            return;
        }
        final String md5;
        try {
            // The whole file is read here, on the calling thread, before it is sent.
            md5 = md5Hex(file);
        } catch (IOException e) {
            listener.onFailure(ERROR_FILE, "cannot read " + filePath + ": " + e.getMessage());
            return;
        }

        ProgressRequestBody fileBody = new ProgressRequestBody(0, STREAM, file, new Progressive() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done, int index) {
                // The listener takes the total size first and the current size second, the reverse
                // of Progressive's order.
                listener.onProgress(contentLength, currentBytes);
            }
        });
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // A null type or opt just leaves that form part out.
        if (type != null) {
            body.addFormDataPart("type", type);
        }
        if (opt != null) {
            body.addFormDataPart("opt", opt);
        }
        body.addFormDataPart("file", file.getName(), fileBody);
        Request request = new Request.Builder().url(config.getUploadUrl()).post(body.build()).build();

        OkHttpClientManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IKLog.e(TAG, "upload failed: " + e);
                listener.onFailure(ERROR_NETWORK, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        // Only non-2xx statuses reach here, and they are positive, so they never
                        // clash with the negative codes.
                        listener.onFailure(response.code(), "http " + response.code());
                        return;
                    }
                    UploadResult result = Jsons.parseJson(response.body().string(), UploadResult.class);
                    if (result == null) {
                        listener.onFailure(ERROR_RESPONSE, "unreadable answer");
                    } else if (!result.isSuccess()) {
                        // isSuccess and error_msg come from BaseModel. An answer without a url
                        // counts as a failure even when dm_error reports success.
                        listener.onFailure(result.dm_error, result.error_msg);
                    } else if (TextUtils.isEmpty(result.url)) {
                        listener.onFailure(ERROR_RESPONSE, "no url in answer");
                    } else {
                        listener.onSuccess(result.url, md5);
                    }
                } finally {
                    // The finally releases the response on every path, including the early
                    // HTTP-error return and an exception while reading or parsing the body.
                    response.close();
                }
            }
        });
    }

    private static String md5Hex(File file) throws IOException {
        // Streams the file through an MD5 hashing source into a blackhole, so the hash is computed
        // without holding the file in memory. hex() gives 32 lowercase hex digits.
        HashingSource source = HashingSource.md5(Okio.source(file));
        try {
            Okio.buffer(source).readAll(Okio.blackhole());
            return source.hash().hex();
        } finally {
            // Closing the hashing source also closes the file source it wraps.
            source.close();
        }
    }

    /** The server's answer to an upload. */
    public static class UploadResult extends BaseModel {
        public String url;
    }
}
