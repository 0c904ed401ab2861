/*
 * Streams a file as an OkHttp request body, copying it to the sink one chunk at a time. After each
 * chunk it reports the running byte count to an optional listener, tagged with the id the caller
 * supplied.
 */
package com.wellara.core.network.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * @Description 支持进度回调的OkHttp请求体
 */
public class ProgressRequestBody extends RequestBody {
    public MediaType contentType;
    public File file;
    public int id;
    public Progressive listener;

    public ProgressRequestBody(int id, MediaType contentType, File file,
                               Progressive listener) {
        this.id = id;
        this.contentType = contentType;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws SecurityException {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink writer) throws IOException {
        // The length is sampled once and the done flag compares against it. A 5000-byte file read
        // in full 2048-byte chunks reports 2048, 4096, then 5000 with done true.
        long fileLength = contentLength();
        Source source = null;
        try {
            source = Okio.source(file);
            Buffer buffer = new Buffer();
            long read;
            long totalSent = 0;
            while ((read = source.read(buffer, 2048)) != -1) {

                writer.write(buffer, read);
                // Flushing each chunk pushes it onward before its progress is reported.
                writer.flush();
                totalSent += read;
                if (listener != null) {
                    listener.onProgress(totalSent, fileLength,
                            fileLength == totalSent, id);
                }
            }
        } catch (IOException e) {
            // Read and write errors are printed here and then passed to the caller.
            e.printStackTrace();
            throw e;
        } finally {
            // The source stays null if opening the file failed, so the close is guarded.
            if (source != null) {
                source.close();
            }
        }
    }
}
