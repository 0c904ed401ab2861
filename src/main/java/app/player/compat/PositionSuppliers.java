/*
 * Builds position suppliers, one that extrapolates from a start time and one that stays constant.
 */
package app.player.compat;

import android.os.SystemClock;

import com.google.android.exoplayer2.SimpleBasePlayer;

public final class PositionSuppliers {
    public static SimpleBasePlayer.PositionSupplier ofExtrapolatedPosition(long positionMs, float speed) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        return () -> {
            // Starting at 1000 ms with speed 2, reading 500 ms after creation gives 1000 + 500*2 =
            // 2000.
            return positionMs + (long) (((float) (SystemClock.elapsedRealtime() - elapsedRealtime)) * speed);
        };
    }

    public static SimpleBasePlayer.PositionSupplier ofFixedPosition(long positionMs) {
        return () -> {
            return positionMs;
        };
    }
}
