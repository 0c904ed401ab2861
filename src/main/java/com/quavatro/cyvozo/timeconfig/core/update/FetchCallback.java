/*
 * Receives the outcome of a TimeConfig fetch: the config on success, or a code, message and
 * optional cause on failure.
 */
package com.quavatro.cyvozo.timeconfig.core.update;

import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;

public interface FetchCallback {

    /**
     * Failure code refreshOnceThriftily reports when it cancels a request and has no cached value
     * to return.
     */
    int CANCEL_CODE = -9001;

    void onSuccess(TimeConfig timeConfig);

    void onFailed(int code, String msg, Throwable e);

}
