package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.ProgressListener;

import okhttp3.RequestBody;

/**
 * ProgressHelper:
 * 辅助功能： 增加进度监听
 */

public class ProgressHelper {

  /**
   * 增加进度监听， 将原始的RequestBody 转化为 带进度监听的ProgressRequestBody
   * @param requestBody
   * @param progressListener
   * @return
   */
  public static ProgressRequestBody addProgressRequestListener(RequestBody requestBody, ProgressListener progressListener) {
    // No progress is reported for the original body. Callers must send the returned body, because
    // the listener only sees bytes written through it.
    return new ProgressRequestBody(requestBody, progressListener);
  }

}
