/*
 * Registers the view model's listener with the game service, runs prepareGame with no session to
 * reach, and checks the state event ends at code 403030, removing the listener again at the end.
 */
package com.beldanex.fans.biz.boyu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.cloudgame.ACGGamePaaSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game session cannot connect, and the screen's model turns that into its state. */
@RunWith(RobolectricTestRunner.class)
public class CloudGameViewModelTest {
    @Test
    public void prepareGameEndsInConnectErrorState() {
        CloudGameViewModel model = new CloudGameViewModel();
        ACGGamePaaSService.addListener(model.getCgListener());
        // Idling lets any work posted by the registration run before prepareGame is called.
        shadowOf(Looper.getMainLooper()).idle();

        model.prepareGame();
        // The state change is posted to the main looper, so it is idled before the value is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("403030", model.getStateEvents().getValue().getCode());
        ACGGamePaaSService.removeListener(model.getCgListener());
    }
}
