/*
 * Sends tracker events to the configured upload URL. The three public send overloads take
 * TrackerData arrays, a KVChunk or raw JSON lines. Each refuses when tracking is not initialized
 * or the enable switch is off, and otherwise gzips the newline-joined JSON into one byte array.
 * The private byte-array send checks config and the switch again, adds the priority level as
 * md_priority to the atom parameters, builds the URL and posts the bytes asynchronously. Every
 * outcome, whether an early refusal or a network result, goes through the dispatch methods, which
 * notify all registered global callbacks first and then the per-call callback.
 */
package com.quavatro.cyvozo.tracker.send.base;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.cyvozo.tracker.TrackerAtomManager;
import com.quavatro.cyvozo.tracker.TrackerConfig;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.model.TrackerPriority;
import com.quavatro.cyvozo.tracker.storage.base.KVChunk;
import com.quavatro.cyvozo.tracker.utils.SafeGzip;
import com.quavatro.cyvozo.tracker.utils.UrlHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @description 数据发送策略
 */
public class SendStrategy implements SendEventDispatcher {

    /**
     * Master switch shared across threads. It starts enabled and is read both before payload
     * compression and again inside the byte-array send, so turning it off refuses new sends but
     * cannot cancel a request already posted.
     */
    public final AtomicBoolean mEnable = new AtomicBoolean(true);
    /**
     * Callbacks notified on every send outcome. Iteration runs over a snapshot, so a callback may
     * register or unregister during dispatch without a ConcurrentModificationException, and adding
     * the same instance twice keeps one entry.
     */
    public final CopyOnWriteArraySet<SendCallback> mGlobalSendCallbacks = new CopyOnWriteArraySet<>();

    /**
     * 将TrackerData的数组转换为按行分隔的json字符串
     */
    public static String trackData2MultiJson(TrackerData[] datas) {
        // A lone non-null element is returned as bare JSON with no trailing newline, while a lone
        // null falls through and yields an empty string. For example [a, null, b] gives a's JSON,
        // a newline, b's JSON and a newline, with the null skipped. datas itself must not be null.
        if (datas.length == 1 && datas[0] != null) {
            return datas[0].toJson();
        }
        StringBuilder result = new StringBuilder();
        for (TrackerData data : datas) {
            if (data != null) {
                result.append(data.toJson());
                result.append("\n");
            }
        }
        return result.toString();
    }

    /**
     * gzip压缩数据
     */
    public static byte[] zipTrackData(List<String> trackerDataStringList) {
        // Each string gets a trailing newline, so [x, y] becomes "x\ny\n" before compression, and
        // an empty list compresses an empty string.
        StringBuilder result = new StringBuilder();
        for (String trackerData : trackerDataStringList) {
            result.append(trackerData);
            result.append("\n");
        }
        // String.getBytes() encodes with the platform default charset before compression.
        return SafeGzip.gzip(result.toString().getBytes());
    }

    /**
     * gzip压缩数据
     */
    public static byte[] zipTrackData(TrackerData[] datas) {
        // Unlike the list overload, a single-element array is compressed without a trailing
        // newline.
        return SafeGzip.gzip(trackData2MultiJson(datas).getBytes());
    }

    @Override
    public void dispatchFailureEvent(String reason, SendCallback... extraCallbacks) {
        // Global callbacks are notified before the per-call ones, and null entries are skipped.
        // When a send passes a null callback, Java wraps it into a one-element array holding null,
        // which the inner null check handles. An explicit null array is covered by the outer
        // check.
        for (SendCallback globalSendCallback : mGlobalSendCallbacks) {
            if (globalSendCallback != null) {
                globalSendCallback.onFailure(reason);
            }
        }
        if (extraCallbacks != null) {
            for (SendCallback extraCallback : extraCallbacks) {
                if (extraCallback != null) {
                    extraCallback.onFailure(reason);
                }
            }
        }
    }

    @Override
    public void dispatchRetryEvent(String reason, SendCallback... extraCallbacks) {
        // Same order and null handling as dispatchFailureEvent, but calling onRetry with the
        // reason.
        for (SendCallback globalSendCallback : mGlobalSendCallbacks) {
            if (globalSendCallback != null) {
                globalSendCallback.onRetry(reason);
            }
        }
        if (extraCallbacks != null) {
            for (SendCallback extraCallback : extraCallbacks) {
                if (extraCallback != null) {
                    extraCallback.onRetry(reason);
                }
            }
        }
    }

    @Override
    public void dispatchSuccessEvent(SendCallback... extraCallbacks) {
        // Same order and null handling, calling onSuccess. Within this class it is reached only
        // from the network success path, once the response model reports success.
        for (SendCallback globalSendCallback : mGlobalSendCallbacks) {
            if (globalSendCallback != null) {
                globalSendCallback.onSuccess();
            }
        }
        if (extraCallbacks != null) {
            for (SendCallback extraCallback : extraCallbacks) {
                if (extraCallback != null) {
                    extraCallback.onSuccess();
                }
            }
        }
    }

    public boolean isEnable() {
        return mEnable.get();
    }

    public void registerGlobalSendCallback(SendCallback globalSendCallback) {
        mGlobalSendCallbacks.add(globalSendCallback);
    }

    /**
     * 发送埋点
     *
     * @param trackerDataArray 数据
     * @param priority         发送动作对应的数据的等级
     * @param callback         发送结果回调
     */
    public void send(TrackerData[] trackerDataArray, TrackerPriority priority, SendCallback callback) {
        // Both gates run before compression, so a refused send does no gzip work. Each refusal
        // reports through dispatchFailureEvent and returns without posting anything.
        if (!Trackers.getInstance().isInitialized()) {
            dispatchFailureEvent("iktrack has not been initialized!！无法发送埋点", callback);
            return;
        }
        if (!isEnable()) {
            dispatchFailureEvent("埋点发送开关未打开，无法发送埋点", callback);
            return;
        }
        // Compresses the array through trackData2MultiJson, then hands the bytes to the private
        // send.
        send(zipTrackData(trackerDataArray), priority, callback);
    }

    public void setEnable(boolean enable) {
        mEnable.set(enable);
    }

    public void unregisterGlobalSendCallback(SendCallback globalSendCallback) {
        mGlobalSendCallbacks.remove(globalSendCallback);
    }

    /**
     * 发送埋点
     *
     * @param payload  数据
     * @param priority 发送动作对应的数据的等级
     * @param callback 发送结果回调
     */
    public void send(KVChunk payload, TrackerPriority priority, SendCallback callback) {
        if (!Trackers.getInstance().isInitialized()) {
            dispatchFailureEvent("iktrack has not been initialized!！无法发送埋点", callback);
            return;
        }
        if (!isEnable()) {
            dispatchFailureEvent("开关未打开，无法发送埋点", callback);
            return;
        }
        // Each value in the chunk becomes one newline-terminated line in the compressed payload.
        send(zipTrackData(payload.getAllValues()), priority, callback);
    }

    /**
     * 发送埋点
     *
     * @param payload  数据
     * @param priority 发送动作对应的数据的等级
     * @param callback 发送结果回调
     */
    public void send(List<String> payload, TrackerPriority priority, SendCallback callback) {
        if (!Trackers.getInstance().isInitialized()) {
            dispatchFailureEvent("iktrack has not been initialized!！无法发送埋点", callback);
            return;
        }
        if (!isEnable()) {
            dispatchFailureEvent("开关未打开，无法发送埋点", callback);
            return;
        }
        send(zipTrackData(payload), priority, callback);
    }

    /**
     * 发送埋点
     *
     * @param payload  数据
     * @param priority 发送动作对应的数据的等级
     * @param callback 发送结果回调
     */
    private void send(byte[] payload, TrackerPriority priority, SendCallback callback) {
        // Config is fetched again here. A null config is reported with the same not-initialized
        // message the public gates use.
        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        if (config == null) {
            dispatchFailureEvent("iktrack has not been initialized!！无法发送埋点", callback);
            return;
        }
        // The switch is read again because it may have been turned off after the public check,
        // while the payload was being compressed.
        if (!isEnable()) {
            dispatchFailureEvent("开关未打开，无法发送埋点", callback);
            return;
        }
        Map<String, String> atomMap = TrackerAtomManager.getInstance().getAtomMap();
        // Stores the priority level under md_priority in the map from TrackerAtomManager, before
        // that map is combined with the upload URL by UrlHelper.
        atomMap.put("md_priority", priority.getLevelString());
        String baseUploadUrl = config.getUploadUrl();
        String url = UrlHelper.makeUrlSafely(baseUploadUrl, atomMap);
        // A null URL is reported with the base upload URL in the reason, and nothing is posted.
        if (url == null) {
            dispatchFailureEvent("未获取到正确的url, url=null, baseUploadUrl=" + baseUploadUrl, callback);
            return;
        }

        // The compressed payload travels in extInfo under the key "bytes", with BYTE build type
        // and POST.
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.reqUrl = url;
        baseRequest.reqType = IKNetworkManager.REQ_TYPE.POST;
        baseRequest.buildType = IKNetworkManager.BUILD_TYPE.BYTE;
        baseRequest.extInfo = new HashMap<>();
        baseRequest.extInfo.put("bytes", payload);

        BaseResponse baseResponse = new BaseResponse(BaseModel.class);

        // The post is asynchronous, so send returns before any callback fires, and outcomes arrive
        // later through this NetworkCallback.
        IKNetworkManager.getInstance().postAsyncHttp(baseRequest, baseResponse, new IKNetworkManager.NetworkCallback<BaseModel>() {
            @Override
            public void onFailure(int errorType) {
                dispatchFailureEvent(String.format("send failed: code=%s", errorType), callback);
            }

            @Override
            public void onSuccess(BaseModel baseModel) {
                // A response counts as success only when the model is non-null and isSuccess is
                // true. Otherwise dm_error and error_msg go into the reason, as empty strings when
                // the model is null.
                if (baseModel == null || !baseModel.isSuccess()) {
                    dispatchFailureEvent(String.format("send failed: code=%s, msg=%s", baseModel == null ? "" : baseModel.dm_error, baseModel == null ? "" : baseModel.error_msg), callback);
                    return;
                }
                dispatchSuccessEvent(callback);
            }
        });
    }
}
