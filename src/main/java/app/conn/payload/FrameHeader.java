/*
 * Mutable holder pairing an encryption flag and a command number with a text body and a sequence
 * number.
 */
package app.conn.payload;

public class FrameHeader {

    public boolean encrypted;
    public int cmd;
    public String body;

    public long seq;

    public FrameHeader(boolean encrypted, int cmd, String body, long seq) {
        this.encrypted = encrypted;
        this.cmd = cmd;
        this.body = body;
        this.seq = seq;
    }

}
