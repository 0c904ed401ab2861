/*
 * Decodes the whole response body with the chosen charset, UTF-8 by default, and hands the text to
 * onText; an unknown charset name is reported through onError instead.
 */
package app.net.http;

import java.io.UnsupportedEncodingException;

public abstract class TextResponseHandler extends HttpResponseHandler {
    public String charset = null;

    public TextResponseHandler() {
        this("utf-8");
    }

    public TextResponseHandler(String charset) {
        this.charset = charset;
    }

    public abstract void onText(String text);

    @Override
    public void onData(byte[] data) {
        try {
            String s = new String(data, charset);
            onText(s);
        } catch (UnsupportedEncodingException e) {
            onError(e.toString(), e.getClass().getSimpleName());
        }
    }
}
