// Stand-in for ByteDance's Hume channel SDK (vendor SDK, not on Maven Central).
// The real SDK reads a channel id that its packer wrote into the installed APK. This stand-in reads
// a plain form of its own: the APK's zip comment `hume_channel=NAME` (written by whoever packages
// the APK). An APK without that comment, or one that can't be read, carries no channel: null.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class HumeSDK {
    private static final String KEY = "hume_channel=";

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            if (comment == null || !comment.startsWith(KEY) || comment.length() == KEY.length()) {
                return null;
            }
            return comment.substring(KEY.length());
        } catch (IOException e) {
            return null;
        }
    }
}
