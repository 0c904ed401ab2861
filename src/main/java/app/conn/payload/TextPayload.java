/*
 * Base payload holding one mutable text string, which the payload subtypes inherit.
 */
package app.conn.payload;

public class TextPayload {

    public String text;

    public TextPayload(String text) {
        this.text = text;
    }
}
