/*
 * Immutable record of one login reply posted to the connection: whether rescode equalled zeroCode,
 * the raw result code, and the milliseconds elapsed since the latest login attempt.
 */
package app.login;

import com.wellara.conn.core.uint.UInt16;

public class LoginResultEvent {

    public final boolean success;
    public final UInt16 resCode;
    public final long cost;

    public LoginResultEvent(boolean success, UInt16 resCode, long cost) {
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "LoginResultEvent{" +
                "success=" + success +
                ", resCode=" + resCode +
                ", cost=" + cost +
                '}';
    }
}
