package com.quavatro.cyvozo.timeconfig.core.update;

import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;

/**
 * Told of each time-config refresh, successful (whatever its dm_error) or failed.
 */
public interface UpdateObserver {
    void onTimeConfigUpdatedSuccess(TimeConfig timeConfig);

    void onTimeConfigUpdatedFailed(int code, String msg, Throwable t);
}
