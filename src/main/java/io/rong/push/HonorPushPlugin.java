/*
 * Turns on Honor push in the shared config builder when the app's manifest metadata carries a
 * non-blank value for the app-id key, and throws otherwise.
 */
package io.rong.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import io.rong.push.pushconfig.PushConfig;

public class HonorPushPlugin implements IPushPlugin {
    public static final String HONOR_APP_ID = "com.hihonor.push.app_id";
    public static final String TAG = "HonorPushPlugin";

    @Override
    public void initConfig(Context context, PushConfig.Builder builder) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo =
                packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Object appIdentifier = applicationInfo.metaData.get(HONOR_APP_ID);
        // A thrown exception is caught and logged by RongPushPlugin.initPushPlugin, so
        // enableHonorPush is simply not called and the next plugin still runs.
        if (appIdentifier != null && !TextUtils.isEmpty(appIdentifier.toString())) {
            builder.enableHonorPush(true);
        } else {
            throw new RuntimeException("HONOR_APP_ID is empty");
        }
    }
}
