/*
 * No-op static bodies for three audio offload listener callbacks; each ignores both the listener
 * and the flag it receives.
 */
package app.player.compat;

import com.google.android.exoplayer2.ExoPlayer;

public final class AudioOffloadListenerDefaults {
    public static void onExperimentalSleepingForOffloadChanged(ExoPlayer.AudioOffloadListener audioOffloadListener, boolean sleeping) {
    }

    public static void onExperimentalOffloadedPlayback(ExoPlayer.AudioOffloadListener audioOffloadListener, boolean offloaded) {
    }

    public static void onExperimentalOffloadSchedulingEnabledChanged(ExoPlayer.AudioOffloadListener audioOffloadListener, boolean enabled) {
    }
}
