// Stand-in for the BytePlus effect SDK demo core's config (vendor SDK, not on Maven Central).
package com.bytedance.labcv.core;

import android.content.Context;

import java.io.File;

public class Config {

    /** Where the effect resources are unpacked. */
    public static String getResourcePath(Context context) {
        return new File(context.getFilesDir(), "resource").getPath();
    }
}
