/*
 * Builds a bar of two menus inside a real activity, one titled and one not, and checks both the
 * layout and the click pause. Whether a title is set decides the label's visibility. The clicked
 * item's clickable flag is read before and after the main looper's clock moves one second.
 */
package com.beldanex.kui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.beldanex.fans.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The menu bar lays out its menus; a clicked menu takes no tap for a second. */
@RunWith(RobolectricTestRunner.class)
public class MenuBarTest {
    @Test
    public void menusShowTheirTitlesAndClickPausesTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuBar bar = new MenuBar(activity);
        activity.setContentView(bar);
        // Both menus use the same item layout, and only share gets a title, so share's tvLabel is
        // VISIBLE while more's is GONE.
        MenuBar.Menu share = new MenuBar.Menu("share", R.layout.view_fans_collectible_tag_btn, 0);
        share.setTitle("Share");
        MenuBar.Menu more = new MenuBar.Menu("more", R.layout.view_fans_collectible_tag_btn, 0);
        List<String> clicks = new ArrayList<>();
        bar.setOnMenuClickListener(menu -> clicks.add(menu.getId()));
        bar.setList(Arrays.asList(share, more));

        assertEquals(2, bar.getChildCount());
        assertEquals(View.VISIBLE, bar.getItemView("share").findViewById(R.id.tvLabel).getVisibility());
        assertEquals(View.GONE, bar.getItemView("more").findViewById(R.id.tvLabel).getVisibility());

        View item = bar.getItemView("share");
        item.performClick();
        assertEquals(List.of("share"), clicks);
        // taps are off for a second after a click, then on again
        assertFalse(item.isClickable());
        // Moves the paused main looper's clock one second ahead and runs whatever is due by then,
        // after which the item takes taps again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(item.isClickable());
    }
}
