package lib.callback.fetch.util.dispatch.core;

import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;
import com.quavatro.cyvozo.timeconfig.core.update.FetchCallback;

/**
 * Hands a fetch result to a callback that may not be set.
 */
public class CallbackDispatcher {

    public static void dispatchSuccess(FetchCallback callback, TimeConfig timeConfig) {
        if (callback != null) {
            callback.onSuccess(timeConfig);
        }
    }

    public static void dispatchFailed(FetchCallback callback, int code, String msg, Throwable e) {
        if (callback != null) {
            callback.onFailed(code, msg, e);
        }
    }
}
