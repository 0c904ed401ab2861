/*
 * Builds an Observable that carries out one upload. The upload manager is fetched when enqueue is
 * called. On subscription, work moves to the work-thread scheduler, where an
 * UploadAfterRequestOnSubscribe registers the task and emits its results, buffering them under
 * backpressure.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.download.NetworkService;
import com.quavatro.cyvozo.network.http.WorkSchedulers;
import com.quavatro.cyvozo.network.http.responser.RspUpLoad;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import rx.Emitter;

import rx.Observable;
import rx.functions.Func1;

public class RxUpload {

    public static RxUpload create() {
        return new RxUpload();
    }

    /**
     * Synchronized on this instance; create returns a new instance each time, so calls made
     * through create never contend.
     */
    public synchronized Observable<RspUpLoad> enqueue(final ReqUploadParam reqDonwloadParam, final UploadProgressListener listener) {

        final UploadManager uploadManager = NetworkService.getUploadManager();

        return Observable.just(uploadManager).subscribeOn(WorkSchedulers.workThread())
            .flatMap(new Func1<UploadManager, Observable<RspUpLoad>>() {
                @Override
                public Observable<RspUpLoad> call(final UploadManager manager) {
                    return Observable.create(new UploadAfterRequestOnSubscribe(uploadManager, reqDonwloadParam, listener), Emitter.BackpressureMode.BUFFER);
                }
            });
    }
}
