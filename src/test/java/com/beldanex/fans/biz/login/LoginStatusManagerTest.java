/*
 * Registers a recording listener on the LoginStatusManager singleton and drives a LoginActivity
 * through its whole lifecycle without logging in. Along the way it checks isLoginOpen, and at the
 * end the exact list of callbacks heard.
 */
package com.beldanex.fans.biz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldanex.fans.uicontroller.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The login page is open while it shows; closing it without a login tells the listeners. */
@RunWith(RobolectricTestRunner.class)
public class LoginStatusManagerTest {

    @Test
    public void closingTheLoginPageWithoutLoginIsACancel() {
        List<String> heard = new ArrayList<>();
        ILogin.ILoginListener listener = new ILogin.ILoginListener() {
            @Override public void onLoginIn() { heard.add("in"); }
            @Override public void onLoginCancel() { heard.add("cancel"); }
            @Override public void onLoginOut() { heard.add("out"); }
            @Override public void onTokenExpired() { heard.add("expired"); }
        };
        LoginStatusManager manager = LoginStatusManager.getInstance();
        manager.registerListener(listener);
        // This registers the same listener a second time. The single cancel expected below means
        // the listener is not called twice.
        manager.registerListener(listener);

        ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(manager.isLoginOpen());
        // finish alone does not run the lifecycle here; pause, stop and destroy carry the page to
        // its end so its close is seen.
        page.get().finish();
        page.pause().stop().destroy();

        assertFalse(manager.isLoginOpen());
        assertEquals(List.of("cancel"), heard);
        // The manager is a singleton, so the listener is removed to keep it from hearing later
        // tests.
        manager.removeListener(listener);
    }
}
