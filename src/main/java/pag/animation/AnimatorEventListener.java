/*
 * Combines the animator update and lifecycle callbacks into one listener type.
 */
package pag.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

public interface AnimatorEventListener extends ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

}
