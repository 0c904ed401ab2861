package com.talrivan.cupid.push;

import android.content.Context;

import com.talrivan.badge.platform.HuaWeiBadge;

/**
 * Clears the Huawei launcher badge. It runs on every device at start, so any failure is ignored.
 */
public class HuaweiBadgeUtils {

    public static void clearBadgeNumber(Context context) {
        try {
            new HuaWeiBadge().updateBadgeCount(context, 0);
        } catch (Throwable ignored) {
        }
    }
}
