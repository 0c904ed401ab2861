/*
 * Adapts the upload manager's callback-based task to an RxJava Emitter. On subscription it builds
 * a PUT or POST request from the upload parameters, adds the headers and either raw bytes or a
 * file, and registers the task with the manager under the task tag. Listener callbacks are
 * forwarded to the optional progress listener on the main thread. Errors and finishes are also
 * emitted as RspUpLoad values, and parseNetworkResponse builds that value from the HTTP response.
 */
package com.quavatro.cyvozo.network.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpHeaders;
import com.quavatro.cyvozo.network.http.request.BaseBodyRequest;
import com.quavatro.cyvozo.network.http.request.PostRequest;
import com.quavatro.cyvozo.network.http.request.PutRequest;
import com.quavatro.cyvozo.network.http.responser.RspUpLoad;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import okhttp3.Response;

import java.io.File;
import java.util.Map;

import rx.Emitter;

import rx.functions.Action1;
import rx.functions.Cancellable;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class UploadAfterRequestOnSubscribe implements Action1<Emitter<RspUpLoad>> {
    public ReqUploadParam mReqUploadParam;

    public UploadManager uploadManager;

    public UploadProgressListener uploadListener;

    /**
     * Copies each map entry into a new HttpHeaders; a null map gives empty headers instead of
     * failing.
     */
    private HttpHeaders addHeader(Map<String, String> params) {
        HttpHeaders httpHeaders = new HttpHeaders();
        if (params == null)
            return httpHeaders;

        for (String key : params.keySet()) {
            httpHeaders.put(key, params.get(key));
        }
        return httpHeaders;
    }

    public UploadAfterRequestOnSubscribe(UploadManager uploadManager, ReqUploadParam mReqUploadParam, UploadProgressListener listener) {
        this.uploadManager = uploadManager;
        this.mReqUploadParam = mReqUploadParam;
        this.uploadListener = listener;
    }

    @Override
    public void call(final Emitter<RspUpLoad> uploadInfoEmitter) {
        BaseBodyRequest request;

        //request
        if (mReqUploadParam.method.equals("PUT")) {
            request = new PutRequest(mReqUploadParam.requestUrl);

        } else {
            request = new PostRequest(mReqUploadParam.requestUrl);
        }

        //添加头信息
        request.headers(addHeader(mReqUploadParam.headerMap));

        //添加file
        if (mReqUploadParam.bytes != null) {
            request.upBytes(mReqUploadParam.bytes);
        } else if (mReqUploadParam.file != null) {
            request.params(mReqUploadParam.file);
        }

        // Each callback posts to the main looper before calling uploadListener, so the listener
        // runs on the main thread whichever thread the manager calls from.
        UploadListener listener2 = new UploadListener<RspUpLoad>() {
            @Override
            public void onAdd(final UploadInfo uploadInfo) {
                if (uploadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            uploadListener.onAdd(uploadInfo);
                        }
                    });
                }
            }

            @Override
            public void onProgress(final UploadInfo uploadInfo) {
                if (uploadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            uploadListener.onProgress(uploadInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final UploadInfo uploadInfo, final String errorMsg, final Exception e) {
                if (uploadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            uploadListener.onError(uploadInfo, errorMsg, e);
                        }
                    });
                }
                // An error is emitted as an ordinary value with success false, not through the
                // emitter's onError, so subscribers see it in onNext.
                RspUpLoad rspUpLoad = new RspUpLoad();
                rspUpLoad.setSuccess(false);
                rspUpLoad.setErrorMessage(errorMsg);
                rspUpLoad.setReqUploadParam(mReqUploadParam);

                uploadInfoEmitter.onNext(rspUpLoad);

                Log.getStackTraceString(e);
            }

            @Override
            public void onFinish(RspUpLoad rspUpLoad) {
                if (uploadListener != null) {
                    // Main-thread delivery to the listener is asynchronous, and the emit below
                    // does not wait for it, so subscribers may get the result before the listener
                    // does.
                    Observable.just(rspUpLoad)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<RspUpLoad>() {
                            @Override
                            public void call(RspUpLoad rspUpLoad) {
                                uploadListener.onFinish(rspUpLoad);
                            }
                        })
                        .subscribe(new DefaultSubscriber<>("UploadAfterRequestOnSubscribe UploadListener<RspUpLoad> listener  onFinish"));
                }

                uploadInfoEmitter.onNext(rspUpLoad);
            }

            @Override
            public RspUpLoad parseNetworkResponse(Response response) throws Exception {
                RspUpLoad rspUpLoad = new RspUpLoad();
                rspUpLoad.setReqUploadParam(mReqUploadParam);

                // A 2xx response with an empty body counts as success with error code 0; a
                // non-empty body is handed to RspUpLoad.parser. A non-2xx response sets only
                // success false and the HTTP status message, and no headers.
                if (response.isSuccessful()) {
                    String response_data = response.body().string();
                    rspUpLoad.setHeaders(response.headers());
                    if (TextUtils.isEmpty(response_data)) {
                        rspUpLoad.setSuccess(true);
                        rspUpLoad.setErrorCode(0);
                    } else {
                        rspUpLoad.parser(response_data);
                    }
                } else {
                    rspUpLoad.setSuccess(false);
                    rspUpLoad.setErrorMessage(response.message());
                }

                return rspUpLoad;
            }
        };

        // 订阅取消时不做处理
        uploadInfoEmitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() throws Exception {

            }
        });

        // Registration comes last, after the request is fully built and the listener is defined.
        uploadManager.addTask(mReqUploadParam.taskTag, request, listener2);
    }
}
