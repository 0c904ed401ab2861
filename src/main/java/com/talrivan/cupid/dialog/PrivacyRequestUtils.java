/*
 * Issues a GET to the given URL through OkHttpUtils and hands the result to the supplied callback.
 */
package com.talrivan.cupid.dialog;

import com.talrivan.cupid.utils.OkHttpUtils;

public class PrivacyRequestUtils {

    public static final String TAG = "PrivacyRequestUtils";


    public static void query(String url, OkHttpUtils.ResultCallback listener) {
        OkHttpUtils.get(url, listener);
    }
}
