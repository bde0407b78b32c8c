/*
 * Launches HomeActivity under Robolectric with a plain Application, so the context that app setup
 * would provide is set in @Before instead. shownPageUrl waits for the current tab's
 * FansWebFragment to get an H5 page. It then checks that the page's content view sits in the
 * fragment's view and is shown, and returns the page URL; the tests compare only its ending. The
 * tests cover the four tab titles and highlighting, tab choice by the home_tab_id extra on a cold
 * start and on a new intent, and destroying the screen while a tab waits for the web core.
 */
package com.beldanex.fans.uicontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.main.FansMainFragment;
import com.beldanex.fans.biz.main.FansWebFragment;
import com.beldanex.fans.biz.main.bottom.HomeTabBar;
import com.beldanex.fans.nebula.PresetAmrPipeline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The home screen as the launcher opens it: bottom tabs over the tabs' H5 pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeActivityTest {

    @Before
    public void startLikeTheApp() {
        // What FansApplication.onCreate sets up before any screen.
        BaseUtil.setBaseContext(RuntimeEnvironment.getApplication());
    }

    private static FansMainFragment mainFragment(HomeActivity activity) {
        // The main fragment is looked up by the id the activity reports; the cast fails if any
        // other fragment holds that id.
        return (FansMainFragment) activity.getSupportFragmentManager().findFragmentById(activity.getMainFragmentId());
    }

    /** The H5 page of the pager's current tab, checked to be the one shown. */
    private static String shownPageUrl(HomeActivity activity) throws InterruptedException {
        ViewPager2 pager = activity.findViewById(R.id.home_biz_container);
        FansWebFragment page = (FansWebFragment) mainFragment(activity).getFragmentAt(pager.getCurrentItem());
        // Waits up to 120 rounds of 100 ms (12 s), running the main looper each round, because the
        // H5 page is attached after the fragment exists.
        for (int i = 0; i < 120 && page.getH5Page() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(page.getH5Page());
        // The page counts as displayed only if its content view's parent is the fragment's own
        // root view.
        assertSame(page.getView(), page.getH5Page().getContentView().getParent());
        assertTrue(page.getView().isShown());
        return page.getH5Page().getUrl();
    }

    @Test
    public void showsTheTabsAndTheChosenTabsPage() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        HomeTabBar tabs = activity.findViewById(R.id.home_bottom_nav);
        assertEquals(4, tabs.getChildCount());
        String[] titles = {"首页", "发现", "藏品", "我的"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tab_title)).getText().toString());
        }
        assertTrue(shownPageUrl(activity).endsWith("/www/index.html"));
        // A visible tab_icon_light marks the selected tab.
        assertEquals(View.VISIBLE, tabs.getChildAt(0).findViewById(R.id.tab_icon_light).getVisibility());

        // Clicking the third tab (index 2) must switch both the shown page and the highlight.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPageUrl(activity).endsWith("/www/collection.html"));
        assertEquals(View.VISIBLE, tabs.getChildAt(2).findViewById(R.id.tab_icon_light).getVisibility());
        // The former tab's light is hidden once another tab is chosen.
        assertEquals(View.GONE, tabs.getChildAt(0).findViewById(R.id.tab_icon_light).getVisibility());
    }

    @Test
    public void homeTabIdChoosesTheTabOnAColdStartAndOnANewIntent() throws Exception {
        // On a cold start, the extra picks the tab whose page is shown first.
        Intent start = new Intent(Intent.ACTION_MAIN).putExtra("home_tab_id", "ID_MY");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPageUrl(controller.get()).endsWith("/www/myindex_assets.html"));

        // newIntent delivers the extra to the running activity, which must switch to the tab it
        // names.
        controller.newIntent(new Intent().putExtra("home_tab_id", "ID_DISCOVERY"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPageUrl(controller.get()).endsWith("/www/discover.html"));
    }

    @Test
    public void closingTheScreenWhileTheTabWaitsForTheCoreAddsNoPage() throws Exception {
        // The static flags make the first load count as done and the core load as not yet done, so
        // tab 0 has to wait on S_UC_CORE_LOAD_WAITER.
        ReflectionHelpers.setStaticField(PresetAmrPipeline.class, "sAmrLoadSuccess", true);
        ReflectionHelpers.setStaticField(PresetAmrPipeline.class, "sUCLoadSuccess", false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        FansWebFragment page = (FansWebFragment) mainFragment(controller.get()).getFragmentAt(0);
        // Nothing is idled between releasing the waiter and destroying, so any work it posts to
        // the main thread runs only after destroy. That work must then leave the fragment without
        // an H5 page.
        PresetAmrPipeline.S_UC_LOAD_HOLDER.S_UC_CORE_LOAD_WAITER.makeSuccess();
        Thread.sleep(500);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getH5Page());
    }
}
