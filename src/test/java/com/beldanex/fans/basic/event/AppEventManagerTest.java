/*
 * Exercises the AppEventManager singleton along three paths: listeners registered per kind with
 * fireAppEvent, listeners added through the subscribeAll extension with dispatch carrying
 * parameters, and the main-thread check on registration. Each test removes its listener, because
 * the manager outlives the test.
 */
package com.beldanex.fans.basic.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppEventManagerTest {
    @Test
    public void firesOnlyToListenersOfTheKindUntilRemoved() {
        List<AppEvent> seen = new ArrayList<>();
        AppEventListener listener = seen::add;
        AppEventManager manager = AppEventManager.getInstance();
        manager.addListener(AppEvent.Kind.becomeActive, listener);
        // No listener is registered for enterBackground, so this event must not reach the list.
        manager.fireAppEvent(AppEvent.Kind.enterBackground);
        manager.fireAppEvent(AppEvent.Kind.becomeActive);
        // Removal takes only the listener and no kind. The later becomeActive fire is not seen,
        // which leaves exactly one recorded event.
        manager.removeListener(listener);
        manager.fireAppEvent(AppEvent.Kind.becomeActive);
        assertEquals(1, seen.size());
        assertEquals(AppEvent.Kind.becomeActive, seen.get(0).kind);
    }

    @Test
    public void dispatchReachesOnEventListenersWithTheParams() {
        List<AppEvent> seen = new ArrayList<>();
        AppEvent.Listener listener = seen::add;
        AppEventManager manager = AppEventManager.getInstance();
        // A Kotlin extension function is called from Java as a static method on the generated Kt
        // class, with the receiver as its first argument.
        AppEventManagerExtKt.subscribeAll(manager,
                new AppEvent.Kind[]{AppEvent.Kind.homeTabChanged, AppEvent.Kind.homeTabReClicked}, listener);
        // Only one of the two subscribed kinds is dispatched, so exactly one event arrives.
        manager.dispatch(AppEvent.Kind.homeTabReClicked, Collections.singletonMap("tabId", "ID_HOME"));
        manager.removeListener(listener);
        assertEquals(1, seen.size());
        assertEquals("ID_HOME", seen.get(0).params.get("tabId"));
        // getTimeStamp gives the same value as the event's time field.
        assertEquals(seen.get(0).time, seen.get(0).getTimeStamp());
    }

    @Test
    public void registeringOffTheMainThreadFails() throws Exception {
        // The array holds the throwable because a lambda can only capture effectively final
        // locals.
        Throwable[] thrown = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                AppEventManager.getInstance().addListener(AppEvent.Kind.coldStartup, e -> { });
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        t.start();
        // join waits for the thread to finish and makes its write to the array visible here. If
        // addListener had not thrown, thrown[0] would be null and the test would fail.
        t.join();
        assertEquals("not Main thread !", thrown[0].getMessage());
    }
}
