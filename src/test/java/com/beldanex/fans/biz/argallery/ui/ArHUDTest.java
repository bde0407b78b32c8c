/*
 * Shows the collection HUD on a plain fragment activity and checks ArHUD.isDismissed after each
 * change. A text item opens a panel, a later MODEL item leaves none open, and clicking the panel's
 * own close view dismisses it as well. Each show or click is followed by idling the main looper,
 * so the fragment work is done before the check.
 */
package com.beldanex.fans.biz.argallery.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.beldanex.fans.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The collection HUD shows a panel for a known item type and none for another. */
@RunWith(RobolectricTestRunner.class)
public class ArHUDTest {
    @Test
    public void knownTypeShowsAPanelUnknownTypeClearsIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // A text item with a title and words is expected to open a panel.
        ArHUD.show(activity, ArHUD.TYPE_TEXT, null, null, "Title", "Some words");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ArHUD.isDismissed());

        // MODEL is expected to open no panel and also to clear the text panel already shown.
        ArHUD.show(activity, "MODEL", null, null, "Title", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ArHUD.isDismissed());
    }

    @Test
    public void closingThePanelItselfLeavesNoneOpen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArHUD.show(activity, ArHUD.TYPE_TEXT, null, null, "Title", "Some words");
        shadowOf(Looper.getMainLooper()).idle();

        // The panel is found by its fragment tag hud, and its close view is clicked.
        DialogFragment hud = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("hud");
        hud.requireView().findViewById(R.id.hud_close_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing from inside the panel is expected to report dismissed just as a new show call
        // does.
        assertTrue(ArHUD.isDismissed());
    }
}
