// Stand-in for the Honor push client's session with the device's Honor push system service. There
// is no such service here, so every request submitted fails with "service missing".
package app.push.core;

import android.content.Context;

import com.hihonor.push.sdk.internal.HonorPushErrorEnum;

public class PushSession {
    public final Context context;

    public PushSession(Context context) {
        this.context = context;
    }

    public void submit(Runnable request, Callback callback) {
        HonorPushErrorEnum error = HonorPushErrorEnum.ERROR_SERVICE_MISSING;
        PushThreads.execute(new ErrorNotifier(this, callback, error.getErrorCode(), error.getMessage()));
    }
}
