package com.talrivan.cupid.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.tracker.utils.ProcessUtils;

public class ProcessUtil {

    /**
     * True in the process named after the package, which is the app's main process.
     */
    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(context.getPackageName(), ProcessUtils.getCurrentProcessName(context));
    }
}
