/*
 * Drives two empty activities through their lifecycles with Robolectric, while the
 * ActivityStackManager and ForegroundMonitor singletons follow them through lifecycle callbacks.
 * Before each test, setup clears the stack and the monitor's started count by reflection and then
 * registers the listener. That listener appends to appStatus, so each test's expected list holds
 * only the transitions of its own activities. Every test destroys its activities at the end, and
 * teardown unregisters the listener so later tests do not feed it.
 */
package com.beldanex.fans.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldanex.fans.basic.util.ForegroundMonitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

/** The stack as the app keeps it: ForegroundMonitor registered for the activity lifecycle by FansApplication.onCreate. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStackManagerTest {
    /**
     * These are two distinct classes only so that lookups by class, such as findActivity and
     * contains, can tell the activities apart.
     */
    public static class HomeLike extends Activity {
    }

    public static class DetailLike extends Activity {
    }

    /**
     * Holds the monitor's callbacks in the order they arrive, and the foreground tests compare
     * against it.
     */
    private final List<String> appStatus = new ArrayList<>();
    private final ForegroundMonitor.AppStatusListener listener = new ForegroundMonitor.AppStatusListener() {
        @Override
        public void onAppForeground() {
            appStatus.add("foreground");
        }

        @Override
        public void onAppBackground() {
            appStatus.add("background");
        }
    };

    @Before
    public void register() {
        // The app's start registered the monitor; the singletons outlive earlier tests' activities.
        ReflectionHelpers.<List<Activity>>getField(ActivityStackManager.getInstance(), "stack").clear();
        // Zeroing the count means this test's first started activity moves it up from zero, which
        // the expected lists record as a "foreground" entry.
        ReflectionHelpers.setField(ForegroundMonitor.getInstance(), "startedCount", 0);
        ForegroundMonitor.getInstance().registerAppStatusListener(listener);
    }

    @After
    public void unregister() {
        // The monitor is a singleton, so a listener left registered would keep recording events
        // during later tests.
        ForegroundMonitor.getInstance().unregisterAppStatusListener(listener);
    }

    @Test
    public void tracksLiveActivitiesAndFinishesThoseAboveOne() {
        ActivityController<HomeLike> home = Robolectric.buildActivity(HomeLike.class).setup();
        // Detail is built after home, so it is the top activity.
        ActivityController<DetailLike> detail = Robolectric.buildActivity(DetailLike.class).setup();
        ActivityStackManager stack = ActivityStackManager.getInstance();

        assertSame(detail.get(), stack.getTopActivity());
        assertSame(home.get(), stack.findActivity(HomeLike.class));
        assertTrue(stack.contains(DetailLike.class));
        assertEquals(2, stack.getStackSize());
        assertFalse(stack.shouldOpenHome());

        // Only detail is asked to finish. Home, the class named here, stays.
        stack.finishActivitiesAbove(HomeLike.class);
        assertTrue(detail.get().isFinishing());
        assertFalse(home.get().isFinishing());

        // Destroying detail is what takes it off the stack. The checks that follow depend on this
        // step, not on the earlier finish call.
        detail.pause().stop().destroy();
        assertSame(home.get(), stack.getTopActivity());
        assertNull(stack.findActivity(DetailLike.class));
        // With home as the only activity left, shouldOpenHome now gives true, where it gave false
        // with two activities.
        assertTrue(stack.shouldOpenHome());
        home.pause().stop().destroy();
    }

    @Test
    public void appGoesToBackgroundWhenItsLastActivityStops() {
        ActivityController<HomeLike> home = Robolectric.buildActivity(HomeLike.class).setup();
        assertTrue(ForegroundMonitor.getInstance().isForeground());
        home.pause().stop();
        assertFalse(ForegroundMonitor.getInstance().isForeground());
        // Coming back from the stopped state reports foreground again, which produces the third
        // entry of the expected list.
        home.restart().resume();
        home.pause().stop().destroy();
        assertEquals(List.of("foreground", "background", "foreground", "background"), appStatus);
    }

    @Test
    public void rotatingTheOnlyActivityStaysInTheForeground() {
        ActivityController<HomeLike> home = Robolectric.buildActivity(HomeLike.class).setup();
        // Recreating destroys the activity and builds it again, yet the expected list shows no
        // background and foreground pair for it.
        home.recreate();
        home.pause().stop().destroy();
        assertEquals(List.of("foreground", "background"), appStatus);
    }
}
