/*
 * Runs a fade on a view and makes the result lasting when it ends: the real alpha is set, a view
 * faded to zero becomes GONE, and the animation is cleared. A GONE view that fades in from zero is
 * made visible first, so the fade can be seen.
 */
package com.beldanex.fans.basic.player.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class PlayerAnimationUtils {
    /**
     * startAlpha's duration parameter shadows this field; only getDuration returns it.
     */
    private static final int duration = 300;

    public static void startAlpha(View view, long duration, float formAlpha, float toAlpha) {
        AlphaAnimation animation = new AlphaAnimation(formAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        // An exact float comparison, so only a start value of exactly 0 counts.
        if (formAlpha == 0F && view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setAlpha(toAlpha);
                if (toAlpha == 0F) {
                    view.setVisibility(View.GONE);
                }
                // Clearing drops the fill-after transform, which leaves the alpha set just above
                // as the view's own state.
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    public static int getDuration() {
        return duration;
    }
}
