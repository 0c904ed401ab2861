/*
 * Turns the response of an HttpURLConnection or HttpsURLConnection into callbacks. For a 2xx
 * status it builds a ResponseInfo from the content type and length, reads the whole body into a
 * byte array and passes it to onData. Other statuses and failures go to onError, which subclasses
 * supply along with onData. Each handle method closes its stream and calls finish in a finally
 * block, and finish and onResponseInfo are final and empty here.
 */
package app.net.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpResponseHandler {

    // 完成处理
    public final void finish() {
    }

    // 数据处理
    public abstract void onData(byte[] data);

    // 错误处理
    public abstract void onError(String msg, String errorCode);

    // 头信息处理
    public final void onResponseInfo(ResponseInfo responseInfo) {
    }

    // 读取字节数据
    public final byte[] readBytes(InputStream input) {
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            // Each read fills at most 2048 bytes, so a 5000-byte body needs at least three reads,
            // for example 2048, 2048 and 904.
            byte[] buffer = new byte[2048];
            int length = 0;
            while ((length = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.toString(), e.getClass().getSimpleName());
            // Returning null after onError is how callers learn that reading failed, so onData is
            // skipped for that response.
            return null;
        } finally {
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so its bytes are still available after
        // the finally block.
        return output.toByteArray();
    }
    public void handleResponse(HttpURLConnection connection) {
        InputStream input = null;
        try {
            int responseCode = connection.getResponseCode();
            // Only 200 to 299 count as success: 204 still reads a possibly empty body, while 404
            // goes to onError with the code as both message and error code.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                String contentType = connection.getContentType();
                int contentLength = connection.getContentLength();
                onResponseInfo(new ResponseInfo(contentType, contentLength));

                input = new BufferedInputStream(connection.getInputStream());
                byte[] data = readBytes(input);
                if (data != null) onData(data); // 处理返回的数据
            } else {
                // 错误代码处理
                onError("" + responseCode, "" + responseCode);
            }
        } catch (Exception e) {
            onError(e.toString(), e.getClass().getSimpleName());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs after success, an error status or a caught exception alike.
            finish(); // 处理完成
        }
    }
    public void handleHttpsResponse(HttpsURLConnection connection) {
        InputStream input = null;
        // Only IOException is caught here, so a runtime exception skips onError and propagates
        // after the stream is closed and finish runs.
        try {
            int responseCode = connection.getResponseCode();
            // A failing status gives a message of "Bad Response Code" followed directly by the
            // number, e.g. "Bad Response Code404".
            if (responseCode >= HttpsURLConnection.HTTP_OK && responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {
                String contentType = connection.getContentType();
                int contentLength = connection.getContentLength();
                onResponseInfo(new ResponseInfo(contentType, contentLength));

                input = new BufferedInputStream(connection.getInputStream());
                byte[] data = readBytes(input);
                if (data != null) onData(data); // 处理返回的数据
            } else {
                // 错误代码处理
                onError("Bad Response Code" + responseCode, "" + responseCode);
            }
        } catch (IOException e) {
            onError(e.toString(), e.getClass().getSimpleName());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            finish(); // 处理完成
        }
    }

}
