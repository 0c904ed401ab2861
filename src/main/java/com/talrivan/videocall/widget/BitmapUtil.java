package com.talrivan.videocall.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The caller's avatar for the reminder: the image file at the given path, or null when it can't
 * be read (the loader then shows its placeholder).
 */
public class BitmapUtil {

    public static Bitmap getLargeIcon(Context context, String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return null;
        }
    }
}
