/*
 * Turns a DownloadManager task into an Rx Emitter of RspDownloadInfo. On subscribe, it builds a
 * GET request for the parameter's URL and adds a task under the parameter's tag. The
 * RspDownloadInfo is emitted when the task reports an error or finishes. Callbacks to the caller's
 * listener are posted to the main looper, and cancelling the emitter stops the task with the same
 * tag.
 */
package com.quavatro.cyvozo.network.download;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.network.download.listener.ProxyDownloadListener;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.request.BaseRequest;
import com.quavatro.cyvozo.network.http.request.GetRequest;

import rx.Emitter;

import reactive.functions.Callback;
import reactive.functions.Cancellable;

public class DownloadAfterRequestOnSubscribe implements Callback<Emitter<RspDownloadInfo>> {

    public static final String TAG = "DownloadAfterRequestOnSubscribe";
    public ReqDonwloadParam reqDonwloadParam;
    public DownloadManager downloadManager;
    public DownloadListener downloadListener;


    public DownloadAfterRequestOnSubscribe(DownloadManager downloadManager, ReqDonwloadParam reqDonwloadParam, DownloadListener downloadListener) {
        this.reqDonwloadParam = reqDonwloadParam;
        this.downloadManager = downloadManager;
        this.downloadListener = downloadListener;
        // onStartExecutor fires here at construction, before anything subscribes, and receives
        // only the task tag.
        if (downloadListener != null) downloadListener.onStartExecutor(reqDonwloadParam.taskTag);
    }


    @Override
    public void call(final Emitter<RspDownloadInfo> downloadInfoEmitter) {

        BaseRequest<GetRequest> request = new GetRequest(reqDonwloadParam.requestUrl);
        request.tag("download");

        // Each callback reposts the caller's event to the main thread. Error and finish also push
        // the info through the emitter, but progress does not.
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onProgress(final RspDownloadInfo downloadInfo) {
                if (downloadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onProgress(downloadInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final RspDownloadInfo downloadInfo, final String errorMsg, final Exception e) {
                if (downloadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onError(downloadInfo, errorMsg, e);
                        }
                    });
                }
                // A failure is delivered with onNext, not onError, so subscribers receive the info
                // object and the stream is not terminated here.
                downloadInfoEmitter.onNext(downloadInfo);
            }

            @Override
            public void onFinish(final RspDownloadInfo downloadInfo) {
                if (downloadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onFinish(downloadInfo);
                        }
                    });
                }
                downloadInfoEmitter.onNext(downloadInfo);
            }

        };

        // Unsubscribing stops the manager's task under the same tag.
        downloadInfoEmitter.setCancellation(new Cancellable() {
            @Override public void cancel() throws Exception {
                downloadManager.stopTask(reqDonwloadParam.taskTag);
            }
        });

        // If a task with this tag already exists, its current listener and the new one are wrapped
        // together in a ProxyDownloadListener and set on that task. The same wrapper is then
        // handed to addTask.
        RspDownloadInfo downloadInfo = downloadManager.getDownloadInfo(reqDonwloadParam.taskTag);
        if (downloadInfo != null) {
            DownloadListener curListener = downloadInfo.getListener();
            listener = new ProxyDownloadListener(curListener, listener);
            downloadInfo.setListener(listener);
        }

        downloadInfo = downloadManager.addTask(reqDonwloadParam.fileName, reqDonwloadParam.taskTag, reqDonwloadParam.folder, request, listener);

        // state 4: the task has already finished
        if (downloadInfo.getState() == 4) {
            listener.onProgress(downloadInfo);
            listener.onFinish(downloadInfo);
        }
    }

}
