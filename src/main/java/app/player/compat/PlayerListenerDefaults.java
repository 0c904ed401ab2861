/*
 * No-op defaults for player listener callbacks. Each static method takes the listener first, then
 * that callback's own arguments, and ignores all of them. None forwards to another, so the
 * deprecated forms and their replacements stay independent: calling one never triggers its
 * counterpart.
 */
package app.player.compat;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

public final class PlayerListenerDefaults {
    public static void onMetadata(Player.Listener listener, Metadata metadata) {
    }

    public static void onDeviceInfoChanged(Player.Listener listener, DeviceInfo deviceInfo) {
    }

    public static void onAudioAttributesChanged(Player.Listener listener, AudioAttributes audioAttributes) {
    }

    public static void onVolumeChanged(Player.Listener listener, float volume) {
    }

    public static void onSurfaceSizeChanged(Player.Listener listener, int width, int height) {
    }

    public static void onRenderedFirstFrame(Player.Listener listener) {
    }

    /**
     * onCues has two overloads, this CueGroup form and the deprecated raw List form below. The
     * compiler picks one by argument type, and neither calls the other.
     */
    public static void onCues(Player.Listener listener, CueGroup cueGroup) {
    }

    public static void onVideoSizeChanged(Player.Listener listener, VideoSize videoSize) {
    }

    public static void onTracksChanged(Player.Listener listener, Tracks tracks) {
    }

    public static void onDeviceVolumeChanged(Player.Listener listener, int volume, boolean muted) {
    }

    public static void onPlaybackSuppressionReasonChanged(Player.Listener listener, int reason) {
    }

    public static void onMaxSeekToPreviousPositionChanged(Player.Listener listener, long positionMs) {
    }

    public static void onSeekForwardIncrementChanged(Player.Listener listener, long incrementMs) {
    }

    public static void onSeekBackIncrementChanged(Player.Listener listener, long incrementMs) {
    }

    public static void onSkipSilenceEnabledChanged(Player.Listener listener, boolean enabled) {
    }

    /**
     * Receives the player and the batch of events but reads neither, so no per-event work happens
     * here.
     */
    public static void onEvents(Player.Listener listener, Player player, Player.Events events) {
    }

    public static void onTrackSelectionParametersChanged(Player.Listener listener, TrackSelectionParameters trackSelectionParameters) {
    }

    @Deprecated
    public static void onSeekProcessed(Player.Listener listener) {
    }

    /**
     * The form that carries both the old and the new position; the deprecated overload below,
     * which takes only the reason, is not called from here.
     */
    public static void onPositionDiscontinuity(Player.Listener listener, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Deprecated
    public static void onPositionDiscontinuity(Player.Listener listener, int reason) {
    }

    /**
     * Deprecated twin of onIsLoadingChanged further down; both ignore the flag.
     */
    @Deprecated
    public static void onLoadingChanged(Player.Listener listener, boolean isLoading) {
    }

    public static void onPlaylistMetadataChanged(Player.Listener listener, MediaMetadata mediaMetadata) {
    }

    /**
     * Deprecated combined form; onPlaybackStateChanged and onPlayWhenReadyChanged below take the
     * same two values separately, and none of the three forwards to another.
     */
    @Deprecated
    public static void onPlayerStateChanged(Player.Listener listener, boolean playWhenReady, int playbackState) {
    }

    public static void onShuffleModeEnabledChanged(Player.Listener listener, boolean enabled) {
    }

    public static void onRepeatModeChanged(Player.Listener listener, int repeatMode) {
    }

    public static void onPlaybackParametersChanged(Player.Listener listener, PlaybackParameters playbackParameters) {
    }

    public static void onTimelineChanged(Player.Listener listener, Timeline timeline, int reason) {
    }

    @Deprecated
    public static void onCues(Player.Listener listener, List cues) {
    }

    public static void onMediaItemTransition(Player.Listener listener, MediaItem mediaItem, int reason) {
    }

    public static void onAudioSessionIdChanged(Player.Listener listener, int audioSessionId) {
    }

    public static void onIsPlayingChanged(Player.Listener listener, boolean isPlaying) {
    }

    /**
     * The exception is discarded, so a caller relying on this default gets no error handling.
     */
    public static void onPlayerError(Player.Listener listener, PlaybackException playbackException) {
    }

    public static void onIsLoadingChanged(Player.Listener listener, boolean isLoading) {
    }

    /**
     * Ignores the exception, as onPlayerError does.
     */
    public static void onPlayerErrorChanged(Player.Listener listener, PlaybackException playbackException) {
    }

    public static void onPlaybackStateChanged(Player.Listener listener, int playbackState) {
    }

    public static void onPlayWhenReadyChanged(Player.Listener listener, boolean playWhenReady, int reason) {
    }

    public static void onAvailableCommandsChanged(Player.Listener listener, Player.Commands commands) {
    }

    public static void onMediaMetadataChanged(Player.Listener listener, MediaMetadata mediaMetadata) {
    }
}
