package com.beldanex.fans.biz.boyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.pagerouter.PageRouteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** BB26: the /boyu link opens the game screen; without a token service the session ends in its error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudGameActivityTest {
    @Test
    public void linkOpensTheGameAndAFailedTokenFetchEndsInTheErrorResult() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouteManager.gotoPage(host, Uri.parse("beldanex://page/boyu?gameSession=s1&mixGameId=g1&uid=u1&token=t1&domain=127.0.0.1:9"));
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CloudGameActivity.class.getName(), started.getComponent().getClassName());

        CloudGameActivity game = Robolectric.buildActivity(CloudGameActivity.class, started).setup().get();
        CloudGameViewModel model = new ViewModelProvider(game).get(CloudGameViewModel.class);
        for (int i = 0; i < 100 && model.getErrorEvents().getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("sdk_prepare_error", model.getErrorEvents().getValue().getCode());
        assertEquals("s1", model.getGameSession());

        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
    }
}
