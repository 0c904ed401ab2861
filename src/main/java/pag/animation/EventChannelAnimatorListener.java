/*
 * Turns each animator callback into a map with type animation_status and the callback's name.
 * sendToFlutter then adds the texture id and posts the map to the main thread, where it is
 * delivered through a Flutter EventChannel sink. PagPlayer also calls sendToFlutter directly to
 * report errors through the same path.
 */
package pag.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

//基于EventChannel的动画自动回调消息
public final class EventChannelAnimatorListener implements AnimatorEventListener {
    public final String textureId;
    /**
     * Bound explicitly to the main looper, so posts land on the UI thread no matter which thread
     * fires the animator callback.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final EventChannel.EventSink eventSink;

    public EventChannelAnimatorListener(String textureId, EventChannel.EventSink eventSink) {
        this.textureId = textureId;
        this.eventSink = eventSink;
    }

    public final void onEvent(String event) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "animation_status");
        map.put("event", event);
        sendToFlutter(map);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        onEvent("onAnimationCancel");
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        onEvent("onAnimationEnd");
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        onEvent("onAnimationRepeat");
    }

    @Override
    public void onAnimationStart(Animator animator) {
        onEvent("onAnimationStart");
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Runs on every animation frame, so one message is posted per frame.
        onEvent("onAnimationUpdate");
    }

    //确保在主线程发送消息
    public void sendToFlutter(Map<String, Object> msg) {
        // Changes the caller's map in place, adding texture_id so that each message identifies the
        // texture it belongs to.
        msg.put("texture_id", textureId);
        // An EventSink has to be called on the platform main thread, which is why delivery is
        // posted here rather than called directly.
        mainHandler.post(() -> {
            eventSink.success(msg);
        });
    }
}
