/*
 * Feeds synthetic single-pointer ACTION_DOWN events straight into onTouchEvent and records each
 * type the view's spy callback reports. The callback is a Kotlin function type, so the Java lambda
 * must return Unit.INSTANCE.
 */
package com.jaltenia.anti.script.ui;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The anti-script tap detector flags non-finger presses and long streaks on one point. */
@RunWith(RobolectricTestRunner.class)
public class SpyClickViewTest {

    /**
     * Builds a down event at time 0 with one pointer of id 0; the PointerProperties overload of
     * obtain is the one that takes a tool type.
     */
    private static MotionEvent down(int toolType, float x, float y) {
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        pp.id = 0;
        pp.toolType = toolType;
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.x = x;
        pc.y = y;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[] {pp}, new MotionEvent.PointerCoords[] {pc},
                0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void flagsMouseAndSamePointStreak() {
        SpyClickView view = new SpyClickView(RuntimeEnvironment.getApplication());
        List<Integer> reports = new ArrayList<>();
        view.setSpyCallback((v, type) -> {
            reports.add(type);
            return kotlin.Unit.INSTANCE;
        });

        // A mouse press is reported at once as not a finger.
        view.onTouchEvent(down(MotionEvent.TOOL_TYPE_MOUSE, 5f, 5f));
        assertEquals(List.of(SpyClickView.SCRIPT_CLICK_NOT_FINGER), reports);

        reports.clear();
        // The first press starts the streak; the 12th identical one goes over the limit of 10.
        for (int i = 0; i < 11; i++) {
            view.onTouchEvent(down(MotionEvent.TOOL_TYPE_FINGER, 40f, 60f));
        }
        // Eleven identical finger presses are still within the limit, so nothing is reported yet.
        assertEquals(0, reports.size());
        view.onTouchEvent(down(MotionEvent.TOOL_TYPE_FINGER, 40f, 60f));
        assertEquals(List.of(SpyClickView.SCRIPT_CLICK_SAME_POINT), reports);

        // A press elsewhere breaks the streak.
        reports.clear();
        // Moving x by one pixel counts as a different point, and the return to 40, 60 right after
        // it is not reported.
        view.onTouchEvent(down(MotionEvent.TOOL_TYPE_FINGER, 41f, 60f));
        view.onTouchEvent(down(MotionEvent.TOOL_TYPE_FINGER, 40f, 60f));
        assertEquals(0, reports.size());
    }
}
