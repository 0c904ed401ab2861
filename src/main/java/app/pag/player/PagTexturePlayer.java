/*
 * Plays PAG animations onto a Flutter texture. createTexture wires a registry surface texture
 * through an Android Surface into a PAGSurface, builds a PAGPlayer on it, and stores the instance
 * in the static players map under the texture id. Later method calls reach handleMethod through
 * that id. play loads a file through the loader, sets the composition and starts a ValueAnimator
 * whose 0 to 1 value becomes the PAGPlayer progress on every frame. release cancels the animator,
 * frees the player and runs the dispose callback, which removes the map entry and frees the
 * surface objects.
 */
package app.pag.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.animation.LinearInterpolator;

import pag.animation.AnimatorListenerWrapper;
import pag.animation.EventChannelAnimatorListener;
import pag.config.PagConfig;
import pag.listener.PagEventListener;
import pag.player.PagPlayer;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

import org.libpag.PAGPlayer;
import org.libpag.PAGSurface;

/**
 * 核心管理类，整合flutter纹理和pag渲染
 * textureId -- SurfaceTexture -- PAGSurface -- PAGPlayer
 */
public class PagTexturePlayer {

    public final PAGPlayer player;
    public final ValueAnimator animator;
    public final PagEventListener callback;
    public final PagPlayer fileLoader;

    /**
     * Shared by all textures and keyed by texture id. Entries are added in createTexture and
     * removed only by dispose.
     */
    public static final Map<String, PagTexturePlayer> players = new HashMap<>();

    public static Map getPlayers() {
        return players;
    }

    public static void handleCall(String textureId, String method, Map<String, Object> map, MethodChannel.Result result) {
        // Unknown ids, including ones already released, get error "-1" and never reach a player.
        if (!players.containsKey(textureId)) {
            result.error("-1", "texture id is invalid", null);
            return;
        }
        PagTexturePlayer player = players.get(textureId);
        player.handleMethod(method, map, result);
    }

    public static PAGPlayer getPlayer(PagTexturePlayer target) {
        return target.player;
    }

    /**
     * The first listener is attached to the animator; the second handles disposal and audio
     * events.
     */
    public PagTexturePlayer(PAGSurface pagSurface, EventChannelAnimatorListener callback, PagPlayer fileLoader, PagEventListener callback2) {
        this.fileLoader = fileLoader;
        this.callback = callback2;
        player = new PAGPlayer();
        player.setSurface(pagSurface);
        player.setScaleMode(3);
        animator = createAnimator(callback);
    }

    public static String createTexture(double w, double h, TextureRegistry.SurfaceTextureEntry entry, PagPlayer fileLoader, EventChannel.EventSink eventChannel) {
        final String textureId = String.valueOf(entry.id());
        SurfaceTexture surfaceTexture = entry.surfaceTexture();
        // The doubles are truncated for the buffer size, so 200.7 by 100.2 gives a 200 by 100
        // pixel buffer.
        surfaceTexture.setDefaultBufferSize((int) w, (int) h);
        Surface surface = new Surface(surfaceTexture);
        PAGSurface pagSurface = PAGSurface.FromSurface(surface);
        EventChannelAnimatorListener callback = new EventChannelAnimatorListener(textureId, eventChannel);
        // The loader gets the same listener as the animator, so both report under this texture id.
        fileLoader.setEventListener(callback);
        PagTexturePlayer texturePlayer = new PagTexturePlayer(pagSurface, callback, fileLoader, new PagEventListener() {
            @Override
            public void dispose() {
                // The entry is removed first, so later calls with this id get the invalid-id
                // error. After that the registry entry, the Surface and the PAGSurface are freed.
                PagTexturePlayer.getPlayers().remove(textureId);
                entry.release();
                surface.release();
                pagSurface.release();
            }

            @Override
            public void onEvent(String path) {
                // Audio is reported as a "play_audio" event carrying the texture id and the path,
                // sent on the shared event sink.
                Map<String, Object> map = new HashMap<>();
                map.put("texture_id", textureId);
                map.put("type", "play_audio");
                map.put("path", path);
                eventChannel.success(map);
            }
        });
        PagTexturePlayer.getPlayers().put(textureId, texturePlayer);
        return textureId;
    }

    public final void handleMethod(String method, Map<String, Object> map, MethodChannel.Result result) {
        switch (method) {
            case "play_asset": {
                play(map, true);
                result.success(null);
            }
            break;

            case "play_file": {
                play(map, false);
                result.success(null);
            }
            break;

            case "stop": {
                // Pausing rather than cancelling means onAnimationEnd does not run, so the current
                // frame stays on the texture.
                animator.pause();
                result.success(null);
            }
            break;

            case "release": {
                // After release the id is gone from the map, so any further call with it gets
                // error "-1".
                release();
                result.success(null);
            }
            break;

            default:
                result.notImplemented();
                break;
        }
    }

    public final void play(Map<String, Object> map, boolean isAssets) {
        PagConfig config = new PagConfig(map);
        // Playback is set up inside the loader's callback, so nothing starts until the loader
        // delivers the file. notifyAudio runs only when the loader passes a non-null event.
        fileLoader.play(isAssets, config, (pagFile, event) -> {
            player.setComposition(pagFile);
            // ValueAnimator treats a repeat count of -1 (INFINITE) as endless repetition.
            animator.setRepeatCount(config.repeatCount);
            // The PAG duration in microseconds is divided by 1000 and rounded up to whole
            // milliseconds, e.g. 2500500 becomes 2501 ms.
            animator.setDuration((long) Math.ceil(pagFile.duration() / 1000d));
            animator.start();
            if (event != null) {
                notifyAudio(event);
            }
        });
    }

    public void release() {
        // Cancelling before removing the listeners lets the end callback clear the composition
        // while the player still exists. Only after that are the listeners, the player and the
        // surfaces released.
        animator.cancel();
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        player.release();
        callback.dispose();
    }

    public final void notifyAudio(String event) {
        callback.onEvent(event);
    }

    public final ValueAnimator createAnimator(EventChannelAnimatorListener callback) {
        // Because the interpolator is linear from 0 to 1, the animated value equals the elapsed
        // fraction of each pass and is used directly as progress.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setInterpolator(new LinearInterpolator());
        AnimatorListenerWrapper listenerWrapper = new AnimatorListenerWrapper(callback) {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the composition and flushing once the animation ends blanks the texture
                // after the final repeat.
                getPlayer(PagTexturePlayer.this).setComposition(null);
                getPlayer(PagTexturePlayer.this).flush();
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                super.onAnimationUpdate(animation);
                // For example, 250 ms into a 1000 ms pass the value is 0.25, so the frame a
                // quarter of the way through the file is drawn.
                Float value = (Float) animation.getAnimatedValue();
                getPlayer(PagTexturePlayer.this).setProgress(value);
                getPlayer(PagTexturePlayer.this).flush();
            }
        };
        // One wrapper object receives both lifecycle events and per-frame updates.
        valueAnimator.addListener(listenerWrapper);
        valueAnimator.addUpdateListener(listenerWrapper);
        return valueAnimator;
    }
}
