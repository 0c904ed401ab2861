/*
 * Plain mutable holder for a frame's success flag, message count, result code and elapsed time,
 * all set by the constructor.
 */
package app.conn.payload;

public class FrameHeader {

    public boolean success;
    public int msgCount;
    public String code;

    public long costMillis;

    public FrameHeader(boolean success, int msgCount, String code, long costMillis) {
        this.success = success;
        this.msgCount = msgCount;
        this.code = code;
        this.costMillis = costMillis;
    }

}
