/*
 * Checks that CGEditText reports a keyboard hide only after composing has been finished and has
 * stayed finished for 500 ms, measured on Robolectric's main looper clock.
 */
package com.alibaba.cloudgame.service.input;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CGEditTextTest {

    @Test
    public void hideIsReportedOnlyWhenComposingStaysFinishedFor500ms() {
        int[] hides = {0};
        CGEditText edit = new CGEditText(RuntimeEnvironment.getApplication());
        edit.setCGEditTextListener(new CGEditText.CGEditTextListener() {
            public void onKeyBoardHide() { hides[0]++; }
            public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }
            public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }
        });
        // The calls go through the input connection as an input method would make them, so the
        // edit's own handling of finishComposingText is what runs.
        InputConnection ime = edit.onCreateInputConnection(new EditorInfo());
        ime.finishComposingText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The second finish at 300 ms restarts the wait. At 600 ms only 300 ms have passed since
        // it, so there is no hide; at 800 ms 500 ms have passed, so exactly one hide is reported.
        ime.finishComposingText(); // still typing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, hides[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, hides[0]);
    }
}
