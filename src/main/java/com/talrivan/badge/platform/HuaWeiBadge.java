/*
 * Shows a count on the Huawei launcher's icon badge by calling that launcher's content provider
 * with three values: the app's package, the class of its launch activity and the count. It reports
 * false when the app has no launch activity or the provider call throws.
 */
package com.talrivan.badge.platform;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.talrivan.badge.utils.ComponentNameUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Sets the count through the Huawei launcher's badge provider.
 */
public class HuaWeiBadge implements Badge {
    public static final Uri BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.huawei.android.launcher");
    }

    @Override
    public boolean updateBadgeCount(Context context, int count) {
        ComponentName launcher = ComponentNameUtil.getLauncherComponentName(context);
        if (launcher == null) {
            return false;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", launcher.getClassName());
        extra.putInt("badgenumber", count);
        try {
            // Any exception from the call becomes false, including the one thrown when no Huawei
            // launcher provider is installed.
            context.getContentResolver().call(BADGE_URI, "change_badge", null, extra);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
