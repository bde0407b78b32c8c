/*
 * These tests show GalleryLikeRewardDialog in an activity and check that its texts and the light's
 * animation appear. They also check that the dialog leaves on a landscape configuration change and
 * comes back with its texts after the activity is recreated. Each step is followed by idling the
 * main looper, because showing and dismissing go through the fragment manager.
 */
package com.beldanex.fans.biz.tab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The like reward dialog shows the reward texts over a rotating light, and closes in landscape. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "port")
public class GalleryLikeRewardDialogTest {

    @Test
    public void showsRewardAndLeavesOnLandscape() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The arguments are title, subtitle, tips and the icon drawable; the test later reads back
        // the title and the tips.
        GalleryLikeRewardDialog dialog = GalleryLikeRewardDialog.Companion.newInstance("+1 plus card", "liked 3 times", "reputation +5",
                com.beldanex.fans.R.drawable.ic_reward_double_up);
        dialog.show(activity.getSupportFragmentManager(), "GalleryLikeRewardDialog");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("+1 plus card", dialog.getTitleView().getText().toString());
        assertEquals("reputation +5", dialog.getTipsView().getText().toString());
        // The light view has an animation attached once the dialog is shown.
        assertNotNull(dialog.getLightView().getAnimation());
        assertTrue(dialog.getDialog().isShowing());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The changed configuration is passed straight to the dialog, which then removes itself.
        dialog.onConfigurationChanged(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void shownDialogComesBackWhenTheActivityIsRecreated() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        GalleryLikeRewardDialog.Companion.newInstance("+1 plus card", "liked 3 times", "reputation +5",
                com.beldanex.fans.R.drawable.ic_reward_double_up)
                .show(controller.get().getSupportFragmentManager(), "GalleryLikeRewardDialog");
        shadowOf(Looper.getMainLooper()).idle();

        // Recreation brings the dialog back through the fragment manager; its title is rebuilt
        // from the saved arguments, so it still reads the same.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryLikeRewardDialog restored = (GalleryLikeRewardDialog) controller.get().getSupportFragmentManager()
                .findFragmentByTag("GalleryLikeRewardDialog");
        assertEquals("+1 plus card", restored.getTitleView().getText().toString());
    }
}
