/*
 * Fades a target's "alpha" property to zero with an ObjectAnimator and passes only the end of the
 * animation on to a one-method callback. hide sets alpha to zero at once, with no animation.
 */
package com.github.drabedor.showcaseview.anim;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class AnimationUtils {

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    public static void hide(View view) {
        ViewHelper.setAlpha(view, 0);
    }

    /**
     * Uses a default duration of 300 milliseconds. The animator is returned configured but not
     * started, so the caller must call start.
     */
    public static ObjectAnimator createFadeOutAnimation(final Object target, final AnimationEndListener listener) {
        return createFadeOutAnimation(target, 300, listener);

    }

    public static ObjectAnimator createFadeOutAnimation(final Object target, final int duration, final AnimationEndListener listener) {

        // Only the end value is given, so alpha animates from its current value down to 0.
        final ObjectAnimator oa = ObjectAnimator.ofFloat(target, "alpha", 0);
        oa.setDuration(duration).addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end event reaches the caller's listener. The listener must be non-null,
                // or this throws when the animation ends.
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return oa;
    }
}
