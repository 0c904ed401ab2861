/*
 * Wraps FMAgent initialization so several callers can wait on one init result: callbacks are
 * queued in mPendingFMCallbacks and a single proxy callback is handed to FMAgent. When FMAgent
 * reports, the proxy passes the value to every queued callback and empties the queue. getBlackbox
 * returns FMAgent's value only once init has succeeded, and null otherwise.
 */
package com.quavatro.thirdparty.zenbedex_fraudmetrix;

import android.content.Context;

import cn.zenbedex.android.shell.FMAgent;
import cn.zenbedex.android.shell.inter.FMCallback;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 同盾HASH值设备填充方法
 */
public class FMAgentCompat {

    public interface FMAgentCompatInitCallback {
        void onEvent(String details);
    }

    public static final Set<Object> mPendingFMCallbacks= new HashSet<>();

    public static final FMCallback mFMCallbackProxy = new FMCallback() {
        @Override
        public void onEvent(String blackbox) {
            // The lock keeps init from adding callbacks while the set is iterated and cleared;
            // because it is a HashSet, a callback queued twice is called once, in no fixed order.
            synchronized (mPendingFMCallbacks) {
                for (Object object : mPendingFMCallbacks) {
                    if (object instanceof FMAgentCompatInitCallback) {
                        ((FMAgentCompatInitCallback) object).onEvent(blackbox);
                    } else if (object instanceof FMCallback) {
                        ((FMCallback) object).onEvent(blackbox);
                    }
                }
                mPendingFMCallbacks.clear();
            }
        }
    };

    /**
     * 获取同盾设备指纹hash值
     *
     * @param context context
     * @return Hash值
     */
    public static String getBlackbox(Context context) {
        String str = null;
        String status = FMAgent.getInitStatus();
        if (FMAgent.STATUS_SUCCESSFUL.equals(status)) {
            str = FMAgent.onEvent(context);
        }
        return str;
    }

    /**
     * init
     *
     * @param partnerCode partnerCode
     * @param options     options
     * @param callback    callback
     */
    public static synchronized void init(Context mContext, String partnerCode, Map<String, Object> options, FMAgentCompatInitCallback callback) {
        String status = FMAgent.getInitStatus();
        // Already initialized: the callback is answered at once on the calling thread and is never
        // queued.
        if (FMAgent.STATUS_SUCCESSFUL.equals(status)) {
            if (callback != null) {
                callback.onEvent(getBlackbox(mContext));
            }
            return;
        }
        synchronized (mPendingFMCallbacks) {
            mPendingFMCallbacks.add(callback);
        }
        if (FMAgent.STATUS_FAILED.equals(status) || FMAgent.STATUS_UNINIT.equals(status)) {
            FMAgent.initWithCallback(mContext, partnerCode, options, mFMCallbackProxy);
        } else {
            // For any other status, a callback FMAgent already holds, if it is not the proxy, is
            // queued so it is still notified after the proxy replaces it in the re-init below.
            if (FMAgent.mfmCallBack != null && FMAgent.mfmCallBack != mFMCallbackProxy) {
                synchronized (mPendingFMCallbacks) {
                    mPendingFMCallbacks.add(FMAgent.mfmCallBack);
                }
            }
            FMAgent.initWithCallback(mContext, partnerCode, options, mFMCallbackProxy);
        }
    }

}
