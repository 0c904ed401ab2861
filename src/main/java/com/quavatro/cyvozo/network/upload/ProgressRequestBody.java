/*
 * Wraps another RequestBody, passing its length and media type through, and reports upload
 * progress while it is written. writeTo wraps the destination sink in a counting ForwardingSink,
 * buffers it, lets the wrapped body write through it, then flushes. Each write through the wrapper
 * adds to a running byte count. About every 20 ms, and again when the count reaches the total, it
 * posts bytes written, total, fraction and bytes-per-second speed to the listener on the main
 * thread.
 */
package com.quavatro.cyvozo.network.upload;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.network.http.ProgressListener;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * ProgressRequestBody:
 * 控制普通RequestBody 监听写入进度功能
 */

public class ProgressRequestBody extends RequestBody {
    /**
     * 默认TAG名称
     */
    public static final String TAG = "ProgressRequestBody";

    /**
     * 实际封装的RequestBody
     */
    public final RequestBody requestBody;

    /**
     * 实际封装的ProgressListener
     */
    public final ProgressListener progressListener;

    /**
     * 包装网络请求到Okio.
     */
    public BufferedSink bufferedSink;

    /**
     * The listener is called from posted callbacks without a null check, so it must be non-null
     * before any bytes are written.
     */
    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    /**
     * 该返回值，是上传到服务器的 请求实体体长度
     *
     * @return 需要网络上传的字节长度
     * @throws IOException
     */
    @Override
    public long contentLength() throws IOException {
        // This value also becomes the progress total; OkHttp uses -1 for an unknown length.
        return requestBody.contentLength();
    }

    /**
     * 返回的是RequestBody的内容格式
     *
     * @return
     */
    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    /**
     * okio  Sink  Buffer
     * ForwardingSink
     * 封装OkhttpRequestBody 到 Okio的BufferedSink
     * 可以很好的控制进度
     *
     * @param sink
     * @return
     */
    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            //当前已经写到了RequestBody的bytes
            long bytesWritten = 0L;
            //进而是该RequestBOdy总大小
            long total = 0L;
            //上次刷新时间
            private long lastRefreshUiTime = 0L;
            // Count at the previous report, used as the baseline for the speed delta.
            private long lastWriteBytes = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Bytes are forwarded before being counted, so progress only reflects data already
                // handed downstream.
                super.write(source, byteCount);

                if (total == 0) {
                    // Read lazily on the first write and then kept for the rest of this wrapper's
                    // life.
                    total = contentLength();
                }
                // 增加当前写的字节数
                bytesWritten += byteCount;
                // 当前字节数
                final long finalSum = bytesWritten;

                // 当前刷新时间 间隔ms
                long currentTime = System.currentTimeMillis();
                // lastRefreshUiTime starts at 0, so the first write always reports. The equality
                // test forces a final report at completion even inside the 20 ms window.
                if ((currentTime - lastRefreshUiTime) >= 20 || finalSum == total) {
                    // 时间间隔ms
                    long intervalTime = currentTime - lastRefreshUiTime;
                    // 网络速度
                    long networkSpeed;
                    // A completion report can land in the same millisecond as the previous one;
                    // bumping the interval to 1 avoids dividing by zero. Example: 8192 new bytes
                    // over 40 ms give 8192 * 1000 / 40 = 204800 bytes per second.
                    if (intervalTime == 0) {
                        intervalTime += 1;
                    }

                    // 网络速度
                    networkSpeed = (finalSum - lastWriteBytes) * 1000 / intervalTime;
                    // The callback captures finalSum, so later writes cannot change the values it
                    // reports.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The fraction is a float ratio; for example, 512 of 2048 bytes gives
                            // 0.25.
                            progressListener.update(finalSum, total, (finalSum * 1.0f / total), networkSpeed);
                        }
                    });

                    // The time is read again after posting, so the next interval starts from this
                    // report.
                    lastRefreshUiTime = System.currentTimeMillis();
                    lastWriteBytes = finalSum;
                }

            }
        };
    }

    /**
     * 1.创建一个新的Sink包装原先的一个Sink，在Buffer中我们看到传入一个新的Sink
     * // 这个新的sink模拟我们不断的达到CONTENT_LENGTH中设置的总字节码的一个过程：
     * bytesWritten/total
     * 2.为什么要计数呢？因为 Sink 在构造buffer流的时候，没有一个字节数的计数，无法判断进度
     * <p>
     * {@link ForwardingSink}封装，后面开始真正的请求到服务器
     *
     * @param bufferedSink
     * @throws IOException
     */
    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        // The wrapper is built on each writeTo call, around the given sink and with fresh
        // byte counts.
        this.bufferedSink = Okio.buffer(sink(bufferedSink));
        // 写入
        requestBody.writeTo(this.bufferedSink);
        // 必须调用flush，否则最后一部分数据可能不会被写入
        this.bufferedSink.flush();
    }
}
