// Stand-in for the Honor push client's availability check, which asks the device's Honor push
// system service. There is no such service here: push is never available.
package app.push.core;

import android.content.Context;

import com.hihonor.push.sdk.internal.HonorPushErrorEnum;

public class PushChecker {

    public static int checkAvailability(Context context) {
        return HonorPushErrorEnum.ERROR_SERVICE_MISSING.statusCode;
    }
}
