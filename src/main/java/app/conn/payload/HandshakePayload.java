/*
 * Text payload whose only difference from TextPayload is its type.
 */
package app.conn.payload;

public class HandshakePayload extends TextPayload {

    public HandshakePayload(String text) {
        super(text);
    }

}
