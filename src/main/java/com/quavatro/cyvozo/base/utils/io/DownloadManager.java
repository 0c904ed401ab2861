package com.quavatro.cyvozo.base.utils.io;

import app.codec.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on the calling thread, then reports through the callback.
 */
public class DownloadManager {

    public interface DownloadFileCallBack {
        /** The file's path, once the whole body is written. */
        void onSuccess(String path);

        void onFailure(String message);
    }

    /** An HTTP GET; a status outside 2xx or an I/O error is a failure, and a partial file is deleted. */
    public static void download(String url, File file, DownloadFileCallBack callBack) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                callBack.onFailure("HTTP " + code);
                return;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                StreamUtil.copy(in, out);
            }
        } catch (IOException e) {
            file.delete();
            callBack.onFailure(e.toString());
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        callBack.onSuccess(file.getAbsolutePath());
    }
}
