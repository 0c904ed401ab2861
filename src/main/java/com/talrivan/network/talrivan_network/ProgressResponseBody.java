/*
 * Wraps an OkHttp response body so that reading it reports download progress to a ProgressListener
 * on the Android main thread. Length and media type come straight from the wrapped body. source()
 * wraps the wrapped body's source once, in a counting ForwardingSource, and caches the buffered
 * result. Each read adds to a running byte total, and an update is posted when 20 ms or more have
 * passed since the last one, or when the total reaches the content length. lastRefreshUiTime and
 * lastWriteBytes carry state between reads so each update can compute speed over its own interval.
 */
package com.talrivan.network.talrivan_network;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.network.http.ProgressListener;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody responseBody;
    public final ProgressListener progressListener;
    public BufferedSource bufferedSource;
    /**
     * Milliseconds of the last posted update. Starting at 0 means the first read always passes the
     * 20 ms check.
     */
    public long lastRefreshUiTime = 0;//上次刷新进度的时间戳
    /**
     * Running byte total at the last posted update; speed is measured from this value.
     */
    public long lastWriteBytes = 0;//上次写出的字节数

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Built once and reused, so every caller reads through the same counting wrapper and
        // totalBytesRead stays a single running sum.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            public long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // contentLength() may be -1 when the length is unknown. Then sum == total never
                // holds, since sum is never negative, and the posted fraction is 0F.
                final long total = responseBody.contentLength();
                final long sum = totalBytesRead;

                //主线程回调，至少间隔20毫秒刷新一次界面
                long curTime = System.currentTimeMillis();
                if (curTime - lastRefreshUiTime >= 20 || sum == total) {
                    // Speed is bytes per second from the milliseconds since the last update; a
                    // gap of 0 ms counts as 1, so 40,000 bytes over 20 ms reports 2,000,000 B/s.
                    long diffTime = curTime - lastRefreshUiTime;
                    if (diffTime == 0) diffTime += 1;
                    long diffBytes = sum - lastWriteBytes;
                    final long networkSpeed = diffBytes * 1000 / diffTime;
                    // sum, total and networkSpeed are final copies, so the posted Runnable reports
                    // this read's values even if more reads happen before it runs.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //下载进度
                            progressListener.update(sum, total, total > 0 ? 1.0F * sum / total : 0F, networkSpeed);
                        }
                    });
                    // Stamped after posting rather than reusing curTime, so the next interval
                    // starts from when this update was sent.
                    lastRefreshUiTime = System.currentTimeMillis();
                    lastWriteBytes = sum;
                }

                // The byte count from the wrapped source is returned unchanged, -1 included, so
                // the consumer still sees end of stream.
                return bytesRead;
            }
        };
    }
}
