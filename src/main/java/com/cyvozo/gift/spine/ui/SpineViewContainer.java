/*
 * Plays Spine animations one at a time from a FIFO queue inside a FrameLayout. The player is built
 * after the first global layout, sized by the container's height, and queued requests wait until a
 * 2 second delayed start clears startPending. Each completion callback notifies the listener and
 * pulls the next request, and an empty queue hides the view through stopAll. release and
 * detachment set isReleased, which blocks new requests and further playback.
 */
package com.cyvozo.gift.spine.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import lib.anim.spine.core.player.SpinePlayer;
import spine.model.event.SpineEventData;
import common.callback.AnimListener;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public class SpineViewContainer extends FrameLayout {

    /**
     * Pairs an animation path with its event frames; both are passed unchanged to
     * SpinePlayer.play.
     */
    public static class AnimRequest {
        public String path;
        public List<SpineEventData> frames;

        public AnimRequest(String path, List<SpineEventData> frames) {
            this.path = path;
            this.frames = frames;
        }
    }

    /**
     * Pending requests in arrival order; playNext polls one entry at a time, and only when nothing
     * is playing.
     */
    public final Queue<AnimRequest> playQueue = new ArrayDeque<>();
    public SpinePlayer player;
    /**
     * Starts true, so runAnim only queues until delayedStart runs; after that each new request
     * goes straight to playNext.
     */
    public boolean startPending = true;
    public AnimListener<String> animListener;
    public boolean isReleased;
    /**
     * Keeps playNext from interrupting the current animation; it is cleared by the completion
     * handler and by stopAll.
     */
    public boolean isPlaying;

    /**
     * startPending is cleared even when player is null; later runAnim calls then reach playNext,
     * which returns until a player exists.
     */
    private final Runnable delayedStart = () -> {
        startPending = false;
        if (player != null) {
            playNext();
        }
    };

    public SpineViewContainer(Context context) {
        super(context);
        addLayoutListener(context);
    }

    public final void addLayoutListener(Context context) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the player is built once, on the first
                // layout pass, when getHeight returns the laid-out size.
                SpineViewContainer.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutReady(SpineViewContainer.this);
            }
        });
    }

    public static void onLayoutReady(SpineViewContainer container) {
        container.initPlayer();
    }

    public final void initPlayer() {
        int i = SpineViewContainer.this.getHeight();
        player = new SpinePlayer(getContext(), SpineViewContainer.this, i);
        // isPlaying is cleared before the isReleased check; after release the handler stops
        // without notifying or advancing the queue.
        player.setOnCompleteListener((s) -> {
            String logMessage = "onPlayComplete. isReleased:" + isReleased;

            isPlaying = false;
            if (isReleased) {
                return;
            }
            if (animListener != null) {
                animListener.call(s);
            }
            playNext();
        });
        // The view becomes VISIBLE here, but resetAndDelayStart sets alpha 0, so nothing shows
        // until playNext starts an animation.
        setVisibility(View.VISIBLE);
        setKeepScreenOn(true);
        resetAndDelayStart();
    }

    // Hides the view and starts draining the queue after a 2 second delay
    public final void resetAndDelayStart() {
        setAlpha(0);
        if (player != null) {
            player.prepare();
        }
        postDelayed(delayedStart, 2000L);
    }

    public void release() {
        // Set before the player is torn down, so runAnim and playNext return early from now on.
        isReleased = true;
        if (player != null) {
            player.setOnCompleteListener(null);
            player.release();
            player = null;
        }
        removeAllViews();
        setVisibility(View.GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isReleased = false;
        // Re-posts the delayed start only if it has not fired yet, for example after detachment
        // cancelled it, and a player exists.
        if (startPending && player != null) {
            postDelayed(delayedStart, 2000L);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Handler handler = this.getHandler();
        if (handler != null) {
            // Cancels a pending start so it cannot fire while detached.
            handler.removeCallbacks(delayedStart);
        }
        isReleased = true;
    }

    public void setOnAnimListener(AnimListener<String> animListener) {
        this.animListener = animListener;
    }

    public void stopAll() {
        String logMessage = "stopAim size :" + playQueue.size();
        setAlpha(0);
        playQueue.clear();
        // stop is called only while something plays; the queue is cleared either way.
        if (isPlaying && player != null) {
            player.stop();
        }
        isPlaying = false;
    }

    public void runAnim(String path, List<SpineEventData> frames) {
        String logMessage = "runAnim called. path:" + path;
        if (isReleased) {
            return;
        }
        playQueue.add(new AnimRequest(path, frames));
        // Before the delayed start, requests only accumulate; delayedStart's playNext takes the
        // first of them.
        if (!startPending) {
            playNext();
        }
    }

    public final void playNext() {
        if (isReleased || player == null) {
            return;
        }
        if (isPlaying) return;
        String logMessage = "outQueue size :" + playQueue.size();
        AnimRequest request = playQueue.poll();
        if (request != null) {
            String startMessage = "outQueue startPlay path=" + request.path;
            isPlaying = true;
            setAlpha(1);
            player.play(request.path, request.frames);
        } else {
            // Queue exhausted: stopAll sets alpha 0 and clears isPlaying.
            stopAll();
        }
    }
}
