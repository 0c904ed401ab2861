package app.push.core;

import android.os.Bundle;
import android.os.Handler;

import com.hihonor.push.framework.aidl.DataBuffer;
import com.hihonor.push.framework.aidl.IMessageEntity;
import com.hihonor.push.framework.aidl.IPushCallback;
import com.hihonor.push.framework.aidl.MessageCodec;
import com.hihonor.push.framework.aidl.entity.ResponseHeader;
import com.hihonor.push.sdk.common.data.ApiException;

/**
 * Callback for processing results.
 * Parses the response header and body and hands the result to the pending task.
 */
public class ResultCallback extends IPushCallback.Stub {
    public final Object target;
    public final MessageMarker callback;

    /**
     * @param entity result
     * @param callback Callback for processing results
     */
    public ResultCallback(Object entity, MessageMarker callback) {
        this.target = entity;
        this.callback = callback;
    }

    @Override
    public void onResult(DataBuffer data) {
        Bundle header = data.getHeader();
        Bundle body = data.getBody();

        ResponseHeader responseHeader = new ResponseHeader();
        MessageCodec.parseMessageEntity(header, responseHeader);

        // Only IMessageEntity targets get the body parsed into them; other targets are passed on
        // unchanged.
        if (target instanceof IMessageEntity) {
            MessageCodec.parseMessageEntity(body, (IMessageEntity) target);
        }

        // The exception is built even on success; its status code from the header tells the task
        // which case occurred.
        ApiException apiException = new ApiException(responseHeader.getStatusCode(), responseHeader.getStatusMessage());
        // The cast requires callback to be a RequestManager.PendingRequest; any other
        // MessageMarker throws ClassCastException here.
        RequestManager.PendingRequest pendingRequest = (RequestManager.PendingRequest) callback;
        PushTask<?> task = pendingRequest.task;
        // message 2 passes the task to the request manager's handler before the result is delivered
        Handler handler = RequestManager.INSTANCE.handler;
        handler.sendMessage(handler.obtainMessage(2, task));
        pendingRequest.task.deliverResult(apiException, target);
    }
}
