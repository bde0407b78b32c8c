/*
 * Sets up both callback activities with one shared intent and checks that each is already
 * finishing by the end of setup, with no user input.
 */
package com.beldanex.fans.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.beldanex.fans.uicontroller.share.DDShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share clients' callback screens take the callback and close. */
@RunWith(RobolectricTestRunner.class)
public class ShareCallbackActivitiesTest {

    @Test
    public void callbackScreensCloseOnTheShareAnswer() {
        // Both activities get the same intent object, and only the command-type extra is set on
        // it, so no other data drives either screen.
        Intent callback = new Intent().putExtra("_wxapi_command_type", 2);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(DDShareActivity.class, callback).setup().get().isFinishing());
    }
}
