/*
 * Checks the gallery's H5 entry points under Robolectric. H5 pages are created through the H5
 * service on a chosen host activity and sent calls with dispatch, while the screens they start are
 * read from that host's shadow. Replies arrive through answers::add, so answers holds them in
 * arrival order. The drawer test makes two hops: it routes a link to the gallery home, builds the
 * drawer the home starts, and then has the drawer's own page close it. The background test calls
 * GalleryUtils directly with files written to the cache directory.
 */
package com.beldanex.fans.biz.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.gallery.GalleryCommonActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryDrawerWebViewActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryHalfWebViewActivity;
import com.beldanex.fans.uicontroller.gallery.GallerySelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The gallery's H5 sub-windows and the GalleryUtils calls pages make through the H5 container. */
@RunWith(RobolectricTestRunner.class)
public class GalleryWindowsTest {

    /**
     * Replies from dispatch callbacks in arrival order. JUnit makes a new instance per test, so
     * each test starts with an empty list.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The page is created on host with a url param naming a gallery page, so anything the page
     * starts shows up on host's shadow.
     */
    private H5PageImpl page(Activity host) {
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/gallery.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        return (H5PageImpl) H5ServiceUtils.getH5Service().createPage(host, bundle);
    }

    /**
     * The gallery home's history entrance opens the drawer on the collection summary, for the current user;
     * the drawer page's historyGalleryWindow "browse" closes it with the gallery to show.
     */
    @Test
    public void historyDrawerOpensAndItsPageClosesItToBrowse() {
        PageRouteManager.gotoPage(activity, Uri.parse("beldanex://page/gallery?targetUid=u1&themeId=t1"));
        GalleryCommonActivity home = Robolectric.buildActivity(GalleryCommonActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The drawer is started from home, so its intent is read from home's shadow, not
        // activity's.
        home.findViewById(R.id.gallery_common_fragment_history_gallery_cl).performClick();
        Intent drawer = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryDrawerWebViewActivity.class.getName(), drawer.getComponent().getClassName());
        // Only the path is passed on, without a host.
        assertEquals("/www/gallery_collectionSummary.html", drawer.getStringExtra("url"));
        assertEquals("t1", drawer.getStringExtra("themeId"));
        assertEquals("u1", drawer.getStringExtra("targetUid"));
        assertEquals("", drawer.getStringExtra("uid")); // The current user's id, none logged in

        GalleryDrawerWebViewActivity window = Robolectric.buildActivity(GalleryDrawerWebViewActivity.class, drawer)
                .setup().get();
        // Idles so the drawer's posted setup finishes before its page is called.
        shadowOf(Looper.getMainLooper()).idle();
        // The page is created on window, so the call acts on the drawer, not on the plain
        // activity. The themeId t2 sent here is what must come back.
        page(window).dispatch("historyGalleryWindow", new JSONObject().fluentPut("action", "browse")
                .fluentPut("type", "other").fluentPut("targetUid", "u2").fluentPut("themeId", "t2"), answers::add);
        assertTrue(window.isFinishing());
        // The result code asks the opener to browse, and the themeId extra carries t2 from the
        // call.
        assertEquals(Gallery.resultCode.GALLERY_HISTORY_BROWSE, shadowOf(window).getResultCode());
        assertEquals("t2", shadowOf(window).getResultIntent().getStringExtra("themeId"));
    }

    /** showHalfWebView opens the half sheet on the link's inner url; a call without url is refused. */
    @Test
    public void showHalfWebViewOpensTheHalfSheet() {
        H5PageImpl page = page(activity);
        // Sent without url: this call is refused, and its reply, answers[0], carries error 2.
        page.dispatch("showHalfWebView", new JSONObject(), answers::add);
        // The url is itself a link whose url parameter holds the page. Uri.encode keeps the
        // slashes of /www/rule.html inside that one parameter, and the half sheet receives the
        // path decoded.
        page.dispatch("showHalfWebView", new JSONObject().fluentPut("url",
                "beldanex://page/h5?url=" + Uri.encode("/www/rule.html")), answers::add);
        Intent half = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryHalfWebViewActivity.class.getName(), half.getComponent().getClassName());
        assertEquals("/www/rule.html", half.getStringExtra("url"));
        assertEquals(2, answers.get(0).getIntValue("error"));
        // Builds the half sheet from the captured intent to check that its setup runs without
        // throwing.
        Robolectric.buildActivity(GalleryHalfWebViewActivity.class, half).setup();
    }

    /** H5 path: openUrl on the select link opens the picker with the page's items and limit. */
    @Test
    public void openUrlOnTheSelectLinkOpensThePicker() {
        // maxCount is sent as the string 5, and data as the text of a JSON array with two entries.
        page(activity).dispatch("openUrl", new JSONObject().fluentPut("url", "beldanex://page/gallery/select?themeId=t1")
                .fluentPut("maxCount", "5")
                .fluentPut("data", "[{\"nftId\":\"n1\"},{\"nftId\":\"n2\"}]"), answers::add);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(GallerySelectActivity.class.getName(), picker.getComponent().getClassName());
        // The string 5 arrives as an int extra; the default 0 would show if it were missing.
        assertEquals(5, picker.getIntExtra("gallery_bundle_key_max_select", 0));
        GalleryEditModel inUse = (GalleryEditModel) picker.getSerializableExtra("in_use_list");
        // n2 at index 1 shows the entries keep the order of the data array.
        assertEquals("n2", inUse.itemList.get(1).nftId);
    }

    /** The gallery background: when the sub image fails to load, the primary image alone becomes the background. */
    @Test
    public void failedSubImageLeavesThePrimaryAsBackground() throws Exception {
        File primary = new File(activity.getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(primary)) {
            // The image is 6 by 4, so a width of 6 later identifies this bitmap.
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View gallery = new View(activity);
        // none.png is never written, so loading the sub image fails.
        GalleryUtils.renderGalleryImage(activity, gallery, primary.getPath(), new File(activity.getCacheDir(), "none.png").getPath());
        // Idles so any load result posted to the main thread is applied before the background is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, ((BitmapDrawable) gallery.getBackground()).getBitmap().getWidth());
    }
}
