/*
 * Opens the cloud game screen from its launcher link and checks that, with no token service
 * reachable at the link's domain, the screen's view model reports sdk_prepare_error while keeping
 * the link's game session, and that back then finishes with RESULT_OK.
 */
package com.beldanex.fans.biz.boyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.beldanex.fans.LauncherLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher opened with the /boyu link (as the README names it) opens the game screen; without a token service the session ends in its error. */
@RunWith(RobolectricTestRunner.class)
public class CloudGameActivityTest {
    @Test
    public void linkOpensTheGameAndAFailedTokenFetchEndsInTheErrorResult() throws Exception {
        CloudGameActivity game = LauncherLink.open(
                "beldanex://page/boyu?gameSession=s1&mixGameId=g1&uid=u1&token=t1&domain=127.0.0.1:9", CloudGameActivity.class);
        // ViewModelProvider keyed on the activity returns the same model instance the screen uses.
        CloudGameViewModel model = new ViewModelProvider(game).get(CloudGameViewModel.class);
        // The error arrives asynchronously; this polls up to 100 times, 20 ms apart, idling the
        // main looper after each sleep.
        for (int i = 0; i < 100 && model.getErrorEvents().getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("sdk_prepare_error", model.getErrorEvents().getValue().getCode());
        assertEquals("s1", model.getGameSession());

        // Back is pressed after the error to check the screen still finishes with a normal result.
        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
    }
}
