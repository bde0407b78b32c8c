/*
 * Opens the space activity through the page router and drives its FansEngineFragment, either
 * through menu actions or through messages posing as the engine. openSpace routes a link, builds
 * the started FansEngineActivity, keeps it in space and returns its engine fragment. bindEngine
 * answers binds to the three engine services with one main-thread Messenger. It keeps the reply
 * Messenger from a what 0 message and copies the data of each what 4 message into toEngine.
 * fromEngine sends type, method and data back as a what 4 message, and await idles the looper
 * until a condition holds. bindEngine must run before openSpace.
 */
package com.beldanex.fans.biz.tab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.beldanex.fans.R;
import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;
import com.beldanex.fans.util.ServiceLocator;
import com.beldanex.siref.internal.EngineAIDLService;
import com.beldanex.siref.internal.EngineAIDLService2;
import com.beldanex.siref.internal.EngineAIDLService3;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.GalleryRoomService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import preview.PreviewState;

/**
 * The space opened from its link, the engine's room detail and UI quit handed on by
 * its player controller, its decorate menu (a save the engine gives no thumbnail for fails), and
 * the title edit its overlay opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FansEngineSpaceTest {

    private FansEngineActivity space;

    /**
     * Returns null when no FansEngineFragment is attached after idling; callers either assert on
     * it or use it.
     */
    private FansEngineFragment openSpace(String link) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouteManager.gotoPage(host, Uri.parse(link));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FansEngineActivity.class.getName(), started.getComponent().getClassName());
        space = Robolectric.buildActivity(FansEngineActivity.class, started).setup().get();
        // Idling runs the posted fragment transactions, so the engine fragment is attached before
        // the search below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : space.getSupportFragmentManager().getFragments()) {
            if (f instanceof FansEngineFragment) {
                return (FansEngineFragment) f;
            }
        }
        return null;
    }

    @Test
    public void spaceLinkOpensTheSpaceWithItsOverlay() {
        FansEngineFragment fragment = openSpace("beldanex://page/space?galleryId=G1&previewId=P7");
        assertNotNull(fragment);
        // The link's previewId ends up in the shared PreviewState.
        assertEquals("P7", PreviewState.INSTANCE.getPreviewId());
        assertNotNull(fragment.getView().findViewById(com.beldanex.fans.R.id.main_layout_fun));
        // The cover view starts in mode 0, the same mode the decorate test expects after a
        // confirmed cancel.
        assertEquals(0, fragment.getMainCoverView().getMode());
    }

    @Test
    public void decorateThenConfirmedCancelGoesBackToNormalMode() {
        FansEngineFragment fragment = openSpace("beldanex://page/space?galleryId=G1");
        // The handler takes action names; mnDecorate switches the cover to mode 2 and shows the
        // peek sheet.
        fragment.getMenuClickHandler().invoke("mnDecorate");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fragment.getMainCoverView().getMode());
        assertTrue(fragment.getPeekSheet().isShowing());

        // Cancelling a decoration asks for confirmation first; the loop keeps the last
        // FansConfirmDialog found, and that is the one clicked.
        fragment.getMenuClickHandler().invoke("btnCancelDecorate");
        shadowOf(Looper.getMainLooper()).idle();
        FansConfirmDialog confirm = null;
        for (Fragment f : space.getSupportFragmentManager().getFragments()) {
            if (f instanceof FansConfirmDialog) {
                confirm = (FansConfirmDialog) f;
            }
        }
        assertNotNull(confirm);
        // Confirming returns the cover to mode 0 and hides the peek sheet.
        confirm.requireView().findViewById(com.beldanex.fans.R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fragment.getMainCoverView().getMode());
        assertFalse(fragment.getPeekSheet().isShowing());
    }

    @Test
    public void saveWithoutTheSceneThumbnailFailsAndClosesTheLoading() throws Exception {
        FansEngineFragment fragment = openSpace("beldanex://page/space?galleryId=G1");
        fragment.getMenuClickHandler().invoke("btnSaveDecorate");
        // No engine is bound, so the save gets no scene thumbnail; the test polls up to 150 times,
        // 20 ms apart, for the failure toast.
        for (int i = 0; i < 150 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast uses a custom view, and the failure text is read from its toast_tips view.
        TextView tips = ShadowToast.getLatestToast().getView().findViewById(com.beldanex.fans.R.id.toast_tips);
        assertEquals("保存失败，请重新尝试", tips.getText().toString());
        // After the failure no dialog is left on the fragment, so the loading shown for the save
        // has been closed.
        assertNull(fragment.getDialog());
    }

    /**
     * The data bundles are copied because the looper recycles each Message after handling it.
     */
    private final List<Bundle> toEngine = new ArrayList<>();
    /**
     * Null until the space's what 0 message arrives, so tests await it before any fromEngine call.
     */
    private Messenger engineReplyTo;

    private void fromEngine(String type, String method, String data) throws Exception {
        Message msg = Message.obtain(null, 4);
        msg.getData().putString("type", type);
        msg.getData().putString("method", method);
        msg.getData().putString("data", data);
        engineReplyTo.send(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(Callable<Boolean> done) throws Exception {
        // Up to 200 tries, 25 ms apart, idling the main looper between them; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private void bindEngine() {
        // The handler lives on the main looper, so its messages are handled only when the test
        // idles that looper.
        Handler engine = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) engineReplyTo = msg.replyTo;
                if (msg.what == 4) toEngine.add(new Bundle(msg.getData()));
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // All three engine service classes map to the same binder, whichever of them the space
        // binds.
        for (Class<?> c : new Class<?>[]{EngineAIDLService.class, EngineAIDLService2.class, EngineAIDLService3.class}) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), new Messenger(engine).getBinder());
        }
    }

    @Test
    public void aNewIntentForAnotherGalleryStartsTheSceneOfThatGallery() throws Exception {
        bindEngine();
        openSpace("beldanex://page/space?galleryId=G1");
        await(() -> engineReplyTo != null);
        fromEngine("Engine", "onUnityReady", "");
        // A new intent for G2, arriving after the engine reported ready, must send the engine an
        // Init whose data names bizId G2.
        space.onNewIntent(new Intent().putExtra("galleryId", "G2"));
        await(() -> toEngine.stream().anyMatch(b -> "Init".equals(b.getString("method"))
                && b.getString("data").contains("\"bizId\":\"G2\"")));
    }

    @Test
    public void engineRoomDetailFillsTheSpaceAndItsQuitReachesTheSpace() throws Exception {
        bindEngine();
        String op = "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.";
        TestGateway gateway = new TestGateway();
        try {
            // The room service from ServiceLocator is handed to the gateway. Three operations then
            // get answers: a detail with count 12 and title Old hall, a like that returns 13, and
            // a title edit to Spring hall.
            gateway.reach(ServiceLocator.getInstance().getService(GalleryRoomService.class));
            gateway.answers.put(op + "queryGalleryRoomDetail",
                    "{\"bizStatusCode\":10000,\"thumbNumStr\":\"12\",\"galleryRoomModel\":{\"roomId\":\"G1\",\"title\":\"Old hall\"}}");
            gateway.answers.put(op + "thumbGalleryRoom", "{\"bizStatusCode\":10000,\"thumbNumStr\":\"13\"}");
            gateway.answers.put(op + "editGalleryRoomTitleAndIntroduction",
                    "{\"bizStatusCode\":10000,\"editSuccess\":true,\"title\":\"Spring hall\"}");
            FansEngineFragment fragment = openSpace("beldanex://page/space?galleryId=G1&previewId=P7");
            await(() -> engineReplyTo != null);
            fromEngine("Engine", "onUnityReady", "");

            // The space script reads the room (RPC) and hands the answer to RpcConverter.
            fromEngine("RPC", "queryGalleryRoomDetail", "{\"roomId\":\"G1\",\"previewId\":\"P7\"}");
            await(() -> toEngine.get(toEngine.size() - 1).getString("data").contains("OnqueryGalleryRoomDetail"));
            // The last bundle sent to the engine is the RPC reply; the data field inside its JSON
            // is the detail that goes back as the RpcConverter message.
            String detail = JSON.parseObject(toEngine.get(toEngine.size() - 1).getString("data")).getString("data");
            fromEngine("RpcConverter", "queryGalleryRoomDetail", detail);
            // SceneManager onReady follows the converted detail; after it the like label and the
            // title tab show the detail's values.
            fromEngine("SceneManager", "onReady", "");

            TextView likes = fragment.getView().findViewById(R.id.likeButton).findViewById(R.id.tvLabel);
            assertEquals("12", likes.getText().toString());
            // Tab 6 of the decorator's tab view holds the title.
            View desc = fragment.getMetaGalleryDecorator().getTabView().getTabs().get(6).getView();
            assertEquals("Old hall", ((TextView) desc.findViewById(R.id.title_content)).getText().toString());

            fragment.getView().findViewById(R.id.likeButton).performClick();
            await(() -> gateway.bodies.containsKey(op + "thumbGalleryRoom"));
            // The like request body is a JSON array whose first element carries the room id G1
            // from the detail.
            assertEquals("G1", JSONArray.parseArray(gateway.bodies.get(op + "thumbGalleryRoom")).getJSONObject(0).getString("roomId"));

            // Tapping the title starts GalleryIntroduceActivity, prefilled with the current title.
            desc.findViewById(R.id.title_container).performClick();
            Intent edit = shadowOf(space).getNextStartedActivity();
            GalleryIntroduceActivity editor = Robolectric.buildActivity(GalleryIntroduceActivity.class, edit).setup().get();
            EditText input = editor.findViewById(R.id.contentInput);
            assertEquals("Old hall", input.getText().toString());
            input.setText("Spring hall");
            editor.findViewById(R.id.submitButton).performClick();
            // The submitted title must come back through the edit answer into the fragment's
            // gallery store.
            await(() -> "Spring hall".equals(fragment.getGalleryStore().galleryValue().getTitle().getValue()));

            // Clearing the log first means only entries made by the quit are searched.
            ShadowLog.clear();
            fromEngine("UI", "ClickQuit", "");
            // A quit from the engine's UI must be logged under the SpmMonitor tag as a click with
            // exactly this code.
            assertTrue(ShadowLog.getLogsForTag("SpmMonitor").stream()
                    .anyMatch(item -> item.msg.startsWith("click a2811.b52311.c125311.d259890")));
        } finally {
            // Closed in finally, so a failing assertion leaves no gateway open.
            gateway.close();
        }
    }
}
