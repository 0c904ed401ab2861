package lib.net.monitor;

import android.net.TrafficStats;
import android.os.SystemClock;

/**
 * Samples the device's total received and sent byte counters; the speed is the change between the
 * last two samples per second.
 */
public class NicSpeedMonitor {

    public static class NicSpeed {
        public long inSpeed;
        public long outSpeed;
        public long inTotal;
        public long outTotal;
    }

    private long lastIn = -1;
    private long lastOut = -1;
    private long lastTime;
    private final NicSpeed speed = new NicSpeed();

    /** Takes one sample; returns 0, or -1 when the counters are not supported. */
    public synchronized int drive() {
        long in = TrafficStats.getTotalRxBytes();
        long out = TrafficStats.getTotalTxBytes();
        if (in == TrafficStats.UNSUPPORTED || out == TrafficStats.UNSUPPORTED) {
            return -1;
        }
        long now = SystemClock.elapsedRealtime();
        if (lastIn >= 0 && now > lastTime) {
            speed.inSpeed = (in - lastIn) * 1000 / (now - lastTime);
            speed.outSpeed = (out - lastOut) * 1000 / (now - lastTime);
        }
        speed.inTotal = in;
        speed.outTotal = out;
        lastIn = in;
        lastOut = out;
        lastTime = now;
        return 0;
    }

    public synchronized NicSpeed obtainSpeed() {
        NicSpeed copy = new NicSpeed();
        copy.inSpeed = speed.inSpeed;
        copy.outSpeed = speed.outSpeed;
        copy.inTotal = speed.inTotal;
        copy.outTotal = speed.outTotal;
        return copy;
    }
}
