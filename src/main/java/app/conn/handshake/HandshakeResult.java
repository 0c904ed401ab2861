/*
 * Immutable outcome of one handshake attempt: the success flag, the server result code, and the
 * elapsed time since that attempt started, all delivered to the connection as a message event.
 */
package app.conn.handshake;

import com.wellara.conn.core.uint.UInt16;

public final class HandshakeResult {
    public final boolean success;
    public final UInt16 resCode;
    public final long cost;


    public HandshakeResult(boolean success, UInt16 resCode, long cost) {
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "HandshakeResultEvent{" +
                "success=" + success +
                ", resCode=" + resCode +
                ", cost=" + cost +
                '}';
    }
}
