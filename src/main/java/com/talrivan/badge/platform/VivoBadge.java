package com.talrivan.badge.platform;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.talrivan.badge.utils.ComponentNameUtil;

import java.util.Arrays;
import java.util.List;

/**
 * vivo launcher badge: a broadcast the launcher listens for.
 */
public class VivoBadge implements Badge {
    public static final String ACTION = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM";

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.vivo.launcher", "com.bbk.launcher2");
    }

    @Override
    public boolean updateBadgeCount(Context context, int count) {
        ComponentName launcher = ComponentNameUtil.getLauncherComponentName(context);
        if (launcher == null) {
            return false;
        }
        Intent intent = new Intent(ACTION);
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launcher.getClassName());
        intent.putExtra("notificationNum", count);
        try {
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
