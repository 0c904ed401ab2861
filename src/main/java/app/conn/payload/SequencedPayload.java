/*
 * Text payload that also carries send and receive sequence numbers, an acknowledgement flag and a
 * timestamp; these four are final and fixed at construction, and only the inherited text stays
 * mutable.
 */
package app.conn.payload;

import com.wellara.conn.core.uint.UInt16;

public class SequencedPayload extends TextPayload {
    public final boolean ack;
    public final UInt16 sendSeq;
    public final UInt16 recvSeq;
    public final long timestamp;

    public SequencedPayload(UInt16 sendSeq, boolean ack, UInt16 recvSeq, long timestamp, String text) {
        super(text);
        this.sendSeq = sendSeq;
        this.ack = ack;
        this.recvSeq = recvSeq;
        this.timestamp = timestamp;
    }

}
