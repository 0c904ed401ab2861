/*
 * Takes a content type and length but stores neither value.
 */
package app.net.http;

public class ResponseInfo {
    public ResponseInfo(String contentType, int contentLength) {

    }
}
