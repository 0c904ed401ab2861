/*
 * Forwards every animator callback, lifecycle and per-frame alike, unchanged to the delegate
 * passed at construction, and adds no behavior of its own.
 */
package pag.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

//将所有动画回调转发给被包装的监听器
public class AnimatorListenerWrapper implements AnimatorEventListener {
    /**
     * Set once in the constructor. If it is null, every forwarded callback throws
     * NullPointerException.
     */
    public final AnimatorEventListener delegate;

    public AnimatorListenerWrapper(AnimatorEventListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        delegate.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        delegate.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        delegate.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        delegate.onAnimationStart(animation);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        delegate.onAnimationUpdate(animation);
    }
}
