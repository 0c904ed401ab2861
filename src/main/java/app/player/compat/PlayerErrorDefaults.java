/*
 * Returns whatever exoPlayer.getPlayerError_2 returns; a null player throws NullPointerException.
 */
package app.player.compat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;

public final class PlayerErrorDefaults {
    public static PlaybackException getPlayerError(ExoPlayer exoPlayer) {
        return exoPlayer.getPlayerError_2();
    }
}
