/*
 * Returns the current local date and time as text, with the format chosen by the platform level.
 */
package com.talrivan.cupid.utils;

import android.os.Build;

import java.time.LocalDateTime;
import java.util.Date;

public class TimeUtil {
    public static String getCurDate() {
        String curDate = "";
        // From API 26 this is ISO-8601 text without a zone; older devices use Date.toString, so
        // callers cannot rely on one format.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime curLocalDateTime = LocalDateTime.now();
            curDate = curLocalDateTime.toString();
        } else {
            long curTimeMillis = System.currentTimeMillis();
            Date curDateObj = new Date(curTimeMillis);
            curDate = curDateObj.toString();
        }
        return curDate;
    }
}
