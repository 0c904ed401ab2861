/*
 * Immutable value that pairs a code with a cost and prints both in toString.
 */
package conn.client.core.channel.timer;

public class TimeoutEvent {

    final public int code;
    final public long cost;

    public TimeoutEvent(int code, long cost) {
        this.code = code;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "TimeoutEvent{" +
                "code=" + code +
                ", cost=" + cost +
                '}';
    }
}
