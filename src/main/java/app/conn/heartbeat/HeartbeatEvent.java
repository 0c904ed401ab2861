/*
 * Carries one heartbeat round-trip value, measured by Heartbeat with AppUtils.elapsedMillis, to
 * the connection's message listeners.
 */
package app.conn.heartbeat;

public class HeartbeatEvent {
    public final long rtt;

    public HeartbeatEvent(long rtt) {
        this.rtt = rtt;
    }

    @Override
    public String toString() {
        return "HeartbeatEvent{" +
                "rtt=" + rtt +
                '}';
    }
}
