/*
 * Wraps an OkHttp response body so that reading it reports progress to a ProgressListener on the
 * Android main thread. source() wraps the delegate's source once in a counting ForwardingSource.
 * Each read adds to the byte total and, at most once every 20 ms or on completion, posts the
 * total, the length, the fraction done and the speed. lastRefreshUiTime and lastWriteBytes keep
 * the previous report for the speed calculation.
 */
package com.quavatro.cyvozo.network.http;

import android.os.Handler;
import android.os.Looper;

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

    public long lastRefreshUiTime;
    public long lastWriteBytes;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        lastRefreshUiTime = 0;
        lastWriteBytes = 0;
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
        // Built lazily and cached, so repeated calls share one byte counter and one buffer.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {

        return new ForwardingSource(source) {
            //当前读取字节数
            public long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long singleReadSize = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += singleReadSize != -1 ? singleReadSize : 0;

                final long contentLength = responseBody.contentLength();
                final long finalSum = totalBytesRead;

                long nowTimeMills = System.currentTimeMillis();

                // With an unknown length of -1 this never holds, so updates come only from the 20
                // ms throttle. Once all bytes are read, the final read returning -1 still counts
                // as complete and posts again.
                boolean isCompleted = finalSum == contentLength;
                if (nowTimeMills - lastRefreshUiTime >= 20L || isCompleted) {
                    long useTime = nowTimeMills - lastRefreshUiTime;
                    // useTime is in milliseconds
                    if (useTime == 0) {
                        useTime += 1;
                    }
                    // Bytes since the previous report, scaled to bytes per second. For example,
                    // 40960 bytes over 20 ms gives 40960 * 1000 / 20 = 2048000.
                    final long networkSpeed = (finalSum - lastWriteBytes) * 1000L / useTime;
                    // Values are copied into finals before posting because the listener runs later
                    // on the main thread while reading continues on this one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The fraction is 0 when the length is unknown or zero, which avoids
                            // dividing by zero.
                            progressListener.update(finalSum, contentLength, contentLength > 0 ? ((1.0f * finalSum) / contentLength) : 0f, networkSpeed);
                        }
                    });
                    lastRefreshUiTime = System.currentTimeMillis();
                    lastWriteBytes = finalSum;
                }
                return singleReadSize;
            }
        };
    }
}
