package com.quavatro.cyvozo.network.http;

import okhttp3.Call;

public interface ProgressListener {
    /**
     * 更新进度
     *
     * @param hasWrittenLen 已经写入的字节数
     * @param totalLen      总共的字节数
     * @param progress      已写入的比例
     * @param rate          速度
     */
    void update(long hasWrittenLen, long totalLen, float progress, long rate);


    /**
     * 下载失败
     */
    void onFailure(Call call, Throwable e);
}
