package app.conn.payload;

import com.wellara.conn.core.uint.UInt16;

/**
 * Text plus the subscribe action, its success flag, the server's rescode and the time it took,
 * all fixed at construction.
 */
public class SequencedPayload extends TextPayload {
    public final boolean success;
    public final UInt16 action;
    public final UInt16 rescode;
    public final long costMillis;

    public SequencedPayload(UInt16 action, boolean success, UInt16 rescode, long costMillis, String text) {
        super(text);
        this.action = action;
        this.success = success;
        this.rescode = rescode;
        this.costMillis = costMillis;
    }

}
