/*
 * Empty static speed hook: both speeds are ignored and nothing is thrown.
 */
package app.player.compat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Renderer;

public final class RendererDefaults {
    public static void setPlaybackSpeed(Renderer renderer, float currentSpeed, float targetSpeed) throws ExoPlaybackException {
    }
}
