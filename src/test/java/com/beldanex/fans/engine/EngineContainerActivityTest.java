/*
 * Opens the engine link through the real page router from a plain host activity, takes the intent
 * it started and builds EngineContainerActivity from it under Robolectric. The first test checks
 * that the screen applies the link's orientation and fills its engine container, and that
 * LoadingCommand shows and hides a dialog on the screen on top of ActivityStackManager. The second
 * test puts two screens on the stack in turn and destroys the earlier one while the later one is
 * showing its dialog.
 */
package com.beldanex.fans.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.engine.command.LoadingCommand;
import com.beldanex.siref.v3.ActionCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The engine container screen, opened from its link, takes its scene from the link's query; the engine's loading commands show and hide its dialog. */
@RunWith(RobolectricTestRunner.class)
public class EngineContainerActivityTest {

    /**
     * This callback ignores every answer, since these tests observe the commands only through the
     * dialog.
     */
    private static final ActionCallback NONE = new ActionCallback() {
        @Override public void onSuccess(JSONObject data) { }
        @Override public void onError(int code, String message) { }
        @Override public void onFailure(JSONObject data, int code, String message) { }
    };

    @Test
    public void containerHostsTheSceneAndItsLoadingDialog() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.beldanex.fans.pagerouter.PageRouteManager.gotoPage(host,
                android.net.Uri.parse("beldanex://page/engine?scenarioId=space-7&loadingSceneType=SPACE&orientation=landscape"));
        // getNextStartedActivity hands back the intent the router started without launching it, so
        // the test builds the screen from that intent itself.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(EngineContainerActivity.class.getName(), intent.getComponent().getClassName());
        EngineContainerActivity activity = Robolectric.buildActivity(EngineContainerActivity.class, intent).setup().get();
        // Idling runs any work the screen posted during setup before its container and orientation
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The link's orientation=landscape query value is expected to become the screen's
        // requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        FrameLayout container = activity.findViewById(com.beldanex.fans.R.id.engineContainer);
        assertNotNull(container);
        assertTrue(container.getChildCount() > 0);

        // The app's ForegroundMonitor keeps the stack; here the screen is put on top by hand.
        com.beldanex.fans.basic.ActivityStackManager.getInstance().push(activity);
        LoadingCommand loading = new LoadingCommand();
        loading.handle("showLoading", new JSONObject(), NONE);
        // getLatestDialog is the last dialog Robolectric saw created, so this holds only if
        // showLoading created one for the top screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        loading.handle("hideLoading", new JSONObject(), NONE);
        // After hideLoading, the same latest dialog is still there but no longer showing.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOlderScreensDestroyLeavesTheNewerScreensLoadingShown() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.beldanex.fans.pagerouter.PageRouteManager.gotoPage(host,
                android.net.Uri.parse("beldanex://page/engine?scenarioId=space-7&loadingSceneType=SPACE"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<EngineContainerActivity> first = Robolectric.buildActivity(EngineContainerActivity.class, intent).setup();
        // Both screens come from the same intent, so they are two instances of one scene link.
        ActivityController<EngineContainerActivity> second = Robolectric.buildActivity(EngineContainerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        LoadingCommand loading = new LoadingCommand();
        // The first screen shows its dialog and hides it again before the second screen goes on
        // top.
        com.beldanex.fans.basic.ActivityStackManager.getInstance().push(first.get());
        loading.handle("showLoading", new JSONObject(), NONE);
        loading.handle("hideLoading", new JSONObject(), NONE);
        com.beldanex.fans.basic.ActivityStackManager.getInstance().push(second.get());
        loading.handle("showLoading", new JSONObject(), NONE);
        // The older screen is torn down after the newer one has shown its dialog, and the latest
        // dialog must still be showing afterwards.
        first.pause().stop().destroy();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
