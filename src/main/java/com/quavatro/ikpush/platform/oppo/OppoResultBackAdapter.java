/*
 * Wraps another ICallBackResultService and forwards each Heytap push callback to it when it is
 * non-null. Subclasses can then override one method, call super, and still keep the wrapped
 * callback informed.
 */
package com.quavatro.ikpush.platform.oppo;

import com.heytap.msp.push.callback.ICallBackResultService;

public class OppoResultBackAdapter implements ICallBackResultService {
    public ICallBackResultService mBase;

    /**
     * With no base set, every method does nothing.
     */
    public OppoResultBackAdapter() {
    }

    public OppoResultBackAdapter(ICallBackResultService base) {
        this.mBase = base;
    }

    public void onRegister(int result, String registerID) {
        if (this.mBase != null) {
            this.mBase.onRegister(result, registerID);
        }

    }

    public void onUnRegister(int result) {
        if (this.mBase != null) {
            this.mBase.onUnRegister(result);
        }

    }

    public void onGetPushStatus(int result, int status) {
        if (this.mBase != null) {
            this.mBase.onGetPushStatus(result, status);
        }

    }

    public void onGetNotificationStatus(int result, int status) {
        if (this.mBase != null) {
            this.mBase.onGetNotificationStatus(result, status);
        }

    }

    /**
     * onError is not forwarded, so the wrapped callback never sees SDK errors through this
     * adapter.
     */
    public void onError(int result, String message) {
    }

    public void onSetPushTime(int responseCode, String pushTime) {
        if (this.mBase != null) {
            this.mBase.onSetPushTime(responseCode, pushTime);
        }

    }
}
