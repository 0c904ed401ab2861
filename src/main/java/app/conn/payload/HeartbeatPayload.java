/*
 * Text payload whose only difference from TextPayload is its type.
 */
package app.conn.payload;

public class HeartbeatPayload extends TextPayload {

    public HeartbeatPayload(String text) {
        super(text);
    }
}
