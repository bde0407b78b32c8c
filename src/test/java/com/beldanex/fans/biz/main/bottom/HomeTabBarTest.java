/*
 * Listens on AppEventManager for both tab event kinds, taps the third tab twice and expects one
 * change followed by one re-click, both naming ID_COLLECTION. The listener is removed in the
 * finally block because the event manager is a singleton that outlives the test.
 */
package com.beldanex.fans.biz.main.bottom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.event.AppEvent;
import com.beldanex.fans.basic.event.AppEventListener;
import com.beldanex.fans.basic.event.AppEventManager;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.main.HomeTabHelper;
import com.beldanex.fans.uicontroller.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's tab bar tells the app which tab was chosen (homeTabChanged, which the
 * tab reloads and preloads follow) and when the chosen tab is tapped again (homeTabReClicked).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTabBarTest {

    @Test
    public void tapsReportAChangedOrARepeatedTab() {
        BaseUtil.setBaseContext(RuntimeEnvironment.getApplication());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        // Each event is recorded as "kind:tabId", so a single list comparison checks both the
        // order and the tab.
        AppEventListener listener = e -> events.add(e.kind + ":" + e.params.get("tabId"));
        AppEventManager.getInstance().addListener(new AppEvent.Kind[]{AppEvent.Kind.homeTabChanged, AppEvent.Kind.homeTabReClicked}, listener);
        try {
            HomeTabBar tabs = activity.findViewById(R.id.home_bottom_nav);
            // Child index 2 of the bar is the tab whose id is ID_COLLECTION.
            tabs.getChildAt(2).performClick();
            tabs.getChildAt(2).performClick();
            // The events may be delivered through the main looper, so the test idles it before
            // comparing.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(List.of("homeTabChanged:ID_COLLECTION", "homeTabReClicked:ID_COLLECTION"), events);
            assertEquals("ID_COLLECTION", HomeTabHelper.getSelectedTabId(activity));
        } finally {
            AppEventManager.getInstance().removeListener(listener);
        }
    }
}
