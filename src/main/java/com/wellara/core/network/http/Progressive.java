package com.wellara.core.network.http;

/**
 * Progress of a request body being written: bytes sent so far, the total, whether all bytes are
 * sent, and the id of the body (see ProgressRequestBody).
 */
public interface Progressive {
    void onProgress(long currentByteCount, long totalBytes, boolean done, int id);
}
