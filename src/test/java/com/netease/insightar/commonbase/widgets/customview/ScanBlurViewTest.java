/*
 * Drives a scan view through attach, layout, detach and reattach inside an activity. At each step
 * it reads the view's private animator by reflection to check that the animation starts and stops
 * with the window.
 */
package com.netease.insightar.commonbase.widgets.customview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The scan frame of the cloud recognition screen keeps sweeping when it is taken off and put back. */
@RunWith(RobolectricTestRunner.class)
public class ScanBlurViewTest {

    @Test
    public void scanAnimationRunsAgainAfterReattach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ScanBlurView view = new ScanBlurView(activity);
        root.addView(view);
        // The animator is first checked only after a fixed 480x800 measure and layout, so it is
        // inspected once the view has a real size.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        ValueAnimator animator = ReflectionHelpers.getField(view, "scanAnimator");
        assertTrue(animator.isStarted());

        // Removing the view detaches it from the window, and the animator is expected to stop at
        // that point.
        root.removeView(view);
        assertFalse(animator.isStarted());
        root.addView(view);
        // assertSame requires reattaching to restart the very same animator object, not a newly
        // built one.
        assertSame(animator, ReflectionHelpers.getField(view, "scanAnimator"));
        assertTrue(animator.isStarted());
    }
}
