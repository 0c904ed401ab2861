/*
 * Entry point for an upload with progress callbacks: it wraps the parameters in an Observable and
 * flat-maps them into RxUpload.enqueue.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.responser.RspUpLoad;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import rx.Observable;
import rx.functions.Func1;

/**
 * class: UploadWorker
 * <p>
 * desc:
 * 上传任务，带进度回调
 * <p>
 */
public class UploadWorker {

    public static final String TAG = "UploadWorker";

    public static Observable<RspUpLoad> upload(
            final UploadProgressListener uploadListener,
            final ReqUploadParam reqUploadParams) {

        return Observable.just(reqUploadParams).flatMap(new Func1<ReqUploadParam, Observable<RspUpLoad>>() {
            @Override
            public Observable<RspUpLoad> call(final ReqUploadParam param) {
                return RxUpload.create().enqueue(param, uploadListener);
            }
        }).onErrorReturn(new Func1<Throwable, RspUpLoad>() {
            @Override
            public RspUpLoad call(Throwable throwable) {
                String bdString = "call: throwable:" + throwable;

                RspUpLoad rspUpLoad = new RspUpLoad();
                rspUpLoad.setReqUploadParam(reqUploadParams);

                return rspUpLoad;
            }
        });
    }
}
