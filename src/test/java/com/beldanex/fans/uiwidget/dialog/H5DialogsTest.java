/*
 * Opens a container page on a bare FragmentActivity before each test and calls its JS APIs through
 * page.dispatch, collecting every answer the page would get. Each test drives the dialog the call
 * opened: it finds the dialog's fragment, taps views by id and idles the main looper so that
 * transactions and posted work run. It then checks both the screen and the answers. The last test
 * serves a cover image from a local HTTP server, to see the share panel keep a loaded cover and
 * close on a 404.
 */
package com.beldanex.fans.uiwidget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.foundation.share.dialog.StandardV1ShareDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Dialogs a page opens through the H5 container's JS calls (JsapiPlugin / OpenUrlHandler). */
@RunWith(RobolectricTestRunner.class)
public class H5DialogsTest {
    private FragmentActivity activity;
    private H5PageImpl page;
    /**
     * Every callback argument in arrival order; it is a fresh list in each test, because JUnit
     * builds a new instance for each.
     */
    private final List<JSONObject> answers = new ArrayList<>();

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        H5Bundle h5Bundle = new H5Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/my.html");
        h5Bundle.setParams(bundle);
        // The page is created straight from the container service with only a url parameter; the
        // served-cover test opens its own page through the launcher link instead.
        page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
    }

    /** openUrl beldanex://page/verifypassword shows the prompt with the page's tip; closing it answers code 0 (cancel). */
    @Test
    public void verifyPasswordPromptShowsTipAndReportsCancel() {
        // The tip parameter is URL-encoded, so "Enter%20your%20password" must appear decoded as
        // "Enter your password".
        page.dispatch("openUrl", new JSONObject().fluentPut("url",
                "beldanex://page/verifypassword?bizType=transfer&tip=Enter%20your%20password"), answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        FansVerifyOperationPasswordDialog dialog = null;
        // The prompt is looked up by class rather than tag, so every fragment is scanned and the
        // last match is kept.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FansVerifyOperationPasswordDialog) {
                dialog = (FansVerifyOperationPasswordDialog) f;
            }
        }
        assertNotNull(dialog);
        TextView tip = dialog.getDialog().findViewById(R.id.verify_operation_password_tip);
        assertEquals("Enter your password", tip.getText().toString());
        // The prompt answers only once it closes, so nothing has arrived yet.
        assertTrue(answers.isEmpty());

        dialog.getDialog().findViewById(R.id.verify_operation_password_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        // A cancel still counts as a successful call: error is 0, and the cancel is carried as
        // code 0 inside data.
        assertEquals(0, answers.get(0).getIntValue("error"));
        assertEquals(0, answers.get(0).getJSONObject("data").getIntValue("code"));
        assertFalse(dialog.isAdded());
    }

    /** getAuthorizationStatus for photoLibrary asks for storage through the permission dialog; granted answers error 0. */
    @Test
    public void photoLibraryPermissionGrantedAnswersZero() {
        // Granted before the call, so the answer comes back with no request dialog left behind.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        page.dispatch("getAuthorizationStatus", new JSONObject().fluentPut("type", "photoLibrary"), answers::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).getIntValue("error"));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof FansPermissionDialog));
    }

    /** showFloatingVideo without overlay permission answers 4 and shows the one-button notice, whose button opens the system page. */
    @Test
    public void floatingVideoWithoutOverlayShowsNoticeThatOpensPermissionPage() {
        // With no overlay permission granted, the call answers error 4 and shows the notice
        // instead of a player.
        page.dispatch("showFloatingVideo", new JSONObject().fluentPut("vid", "v1"), answers::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, answers.get(0).getIntValue("error"));
        FansSingleBtnDialog notice = (FansSingleBtnDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FansSingleBtnDialog).findFirst().get();
        TextView content = notice.getDialog().findViewById(R.id.fans_single_btn_content);
        assertEquals(activity.getString(R.string.float_window_hint), content.getText().toString());

        // The notice's only button has the id fans_single_btn_cancel, and tapping it starts the
        // system's overlay permission screen.
        notice.getDialog().findViewById(R.id.fans_single_btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** showToast of type success shows the app toast with the page's text and the success icon. */
    @Test
    public void showToastShowsTextWithIcon() {
        // Gives BaseUtil the application as its base context before showToast runs.
        BaseUtil.setBaseContext(activity.getApplication());
        page.dispatch("showToast", new JSONObject().fluentPut("type", "success").fluentPut("content", "Saved"), answers::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, answers.get(0).getIntValue("error"));
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("Saved", ((TextView) toast.findViewById(R.id.toast_tips)).getText().toString());
        // The success type shows the icon next to the text.
        assertEquals(View.VISIBLE, toast.findViewById(R.id.toast_icon).getVisibility());
    }

    /** A page's share call opens the share panel; its copy-link channel puts the link on the clipboard and answers the page. */
    @Test
    public void sharePanelCopiesTheLink() {
        page.dispatch("share", new JSONObject().fluentPut("title", "My gallery").fluentPut("description", "Come and see")
                .fluentPut("link", "https://app.example/g/7").fluentPut("style", "standard"), answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment panel = activity.getSupportFragmentManager().findFragmentByTag("ShareAPP");
        androidx.recyclerview.widget.RecyclerView channels = panel.getView().findViewById(R.id.share_view_rv);
        // A RecyclerView creates child views only during layout. So the list is scrolled to its
        // last channel, measured with unspecified specs and laid out 4000 by 400, binding as many
        // channels as fit before they are searched.
        channels.scrollToPosition(channels.getAdapter().getItemCount() - 1);
        channels.measure(0, 0);
        channels.layout(0, 0, 4000, 400);
        View copy = null;
        for (int i = 0; i < channels.getChildCount(); i++) {
            View item = channels.getChildAt(i);
            // Keeps the first channel whose subtree shows the copy-link label.
            if (copy == null && hasText(item, activity.getString(R.string.copy_link))) {
                copy = item;
            }
        }
        copy.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The link lands on the clipboard as the URI of the first clip item.
        assertEquals("https://app.example/g/7", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        assertFalse(answers.isEmpty());
    }

    /** From the launcher's link, a page's share shows its served cover and stays; a cover answering 404 shows the share error and closes (1003). */
    @Test
    public void shareShowsServedCoverAndClosesOnMissingOne() throws Exception {
        // An 8 by 8 PNG encoded in memory, later served as the cover body.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Binds the loopback address on port 0, so the system picks a free port; a backlog of 0
        // leaves the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean served = exchange.getRequestURI().getPath().equals("/cover.png");
            // Only /cover.png gets 200 with the PNG's length; any other path gets 404 with a
            // length of -1, which sends no body.
            exchange.sendResponseHeaders(served ? 200 : 404, served ? png.size() : -1);
            if (served) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
        // The base URL uses the port that was actually bound.
        String images = "http://localhost:" + server.getAddress().getPort() + "/";
        try {
            // The H5 utilities get the application context before the launcher link builds the
            // container activity.
            H5Utils.setContext(RuntimeEnvironment.getApplication());
            H5Activity h5 = LauncherLink.open("beldanex://web?url=" + Uri.encode("https://m.beldanex.com/c"), H5Activity.class);
            H5PageImpl h5Page = (H5PageImpl) h5.getH5Page();

            h5Page.dispatch("share", new JSONObject().fluentPut("title", "My gallery").fluentPut("style", "standard")
                    .fluentPut("imageUrl", images + "cover.png"), answers::add);
            shadowOf(Looper.getMainLooper()).idle();
            StandardV1ShareDialog served = (StandardV1ShareDialog) h5.getSupportFragmentManager().findFragmentByTag("ShareAPP");
            ImageView cover = served.getView().findViewById(R.id.share_cover);
            // Polls up to 500 times, idling the looper and sleeping 10 ms of real time, until the
            // cover has a drawable; this takes about 5 s at most.
            for (int i = 0; i < 500 && cover.getDrawable() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Three more seconds of looper time let any delayed close or answer run before the
            // test checks that the panel is still open and has sent nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNotNull(cover.getDrawable());
            assertTrue(served.isAdded());
            assertTrue(answers.isEmpty());

            h5Page.dispatch("share", new JSONObject().fluentPut("title", "My gallery").fluentPut("style", "standard")
                    .fluentPut("imageUrl", images + "missing.png"), answers::add);
            // Polls the same way until the missing cover produces an answer.
            for (int i = 0; i < 500 && answers.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The 404 cover answers error 1003 and shows share_retry_error as a toast.
            assertEquals(1003, answers.get(0).getIntValue("error"));
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tips);
            assertEquals(h5.getString(R.string.share_retry_error), toast.getText().toString());
            shadowOf(Looper.getMainLooper()).idle();
            // After idling, the only share panel left is the first one, so the panel opened for
            // the missing cover has closed.
            assertEquals(List.of(served), h5.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof StandardV1ShareDialog).collect(Collectors.toList()));
        } finally {
            // Stopped with no delay in finally, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    /**
     * Depth-first: returns true when the view, or any view under it, is a TextView whose text
     * equals the given text exactly.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
