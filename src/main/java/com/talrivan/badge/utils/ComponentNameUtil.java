/*
 * Finds the activity the launcher opens for this app from the package's launch intent, or returns
 * null when the package declares no launcher entry.
 */
package com.talrivan.badge.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The activity the launcher starts for this app.
 */
public class ComponentNameUtil {

    public static ComponentName getLauncherComponentName(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launchIntent == null ? null : launchIntent.getComponent();
    }
}
