/*
 * Drives the gallery screens under Robolectric by handing links to PageRouteManager from a plain
 * host activity, then building whichever activity the router started from the captured intent.
 * Most tests go through open, which routes a link and calls started. started checks the intent's
 * target class and runs the activity's full setup, and shown returns the first fragment on it.
 * Tests that need network data point a TestGateway at the GalleryManager singleton's service
 * field, script its answers, and close it in finally. Results handed back by Done are read from
 * the shadow's result code and the serializable drag_list extra.
 */
package com.beldanex.fans.biz.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.R;
import com.beldanex.fans.ScreenCheck;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.commonerror.FansErrorView;
import com.beldanex.fans.biz.gallery.draganddrop.adapter.GalleryItemTouchHelperCallback;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.foundation.gallery.GalleryManager;
import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.gallery.GalleryCommonActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryDragActivity;
import com.beldanex.fans.uicontroller.gallery.GallerySelectActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryTemplateSkinEditActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryThemeEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gallery screens as their links reach them through PageRouteManager. */
@RunWith(RobolectricTestRunner.class)
public class GalleryRoutesTest {

    /**
     * Built fresh before each test and used to route every link, so its shadow records the intents
     * the router starts.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Runs before the host is built, so BaseUtil already holds the test application when
        // routing and screen setup begin.
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Follows the link from a running screen and starts the screen it opens. */
    private <T extends FragmentActivity> T open(String link, Class<T> expected) {
        // Under Robolectric a start is only recorded on the host's shadow; nothing runs until
        // started builds it from that intent.
        PageRouteManager.gotoPage(host, Uri.parse(link));
        return started(expected);
    }

    private <T extends FragmentActivity> T started(Class<T> expected) {
        // getNextStartedActivity removes the oldest recorded intent, so each call consumes one
        // start and two routed links are read in order. If the router started nothing it returns
        // null, and the next line throws.
        Intent next = shadowOf(host).getNextStartedActivity();
        // Comparing class names checks the router's choice of screen before any of that screen
        // runs.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup drives create, start, resume and visible, so the fragment and its views exist when
        // this returns.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static Fragment shown(FragmentActivity activity) {
        // Index 0 is the first fragment added; a screen with no fragment makes get throw.
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Adds the views under view (itself included) that have the id. */
    private static void withId(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            // Recurses depth-first into every child. found is only appended to, so callers must
            // clear it before a fresh search.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                withId(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The theme link prefills the introduction (newlines dropped) and its counter. */
    @Test
    public void themeLinkPrefillsTheIntroduction() {
        // Uri.encode turns the newline into %0A so it survives the query; the screen receives my,
        // newline, gallery, and the assertion below expects mygallery.
        GalleryThemeEditActivity activity = open(
                "beldanex://page/gallery/theme?theme=" + Uri.encode("my\ngallery") + "&introductionDetail=hello",
                GalleryThemeEditActivity.class);
        assertTrue(shown(activity) instanceof GalleryThemeFragment);
        EditText introduction = activity.findViewById(R.id.gallery_theme_introduction_et);
        assertEquals("mygallery", introduction.getText().toString());
        // introductionDetail fills the detail field unchanged.
        assertEquals("hello", ((EditText) activity.findViewById(R.id.gallery_theme_detail_et)).getText().toString());
    }

    /** /gallery shows the gallery home, and type=edit the edit screen. */
    @Test
    public void galleryLinkPicksHomeOrEdit() {
        // Both links go to the same activity class. Only the type parameter decides the fragment,
        // and a link without type gives the home.
        assertTrue(shown(open("beldanex://page/gallery?targetUid=u1", GalleryCommonActivity.class))
                instanceof GalleryCommonFragment);
        assertTrue(shown(open("beldanex://page/gallery?type=edit", GalleryCommonActivity.class))
                instanceof GalleryEditFragment);
    }

    /** The gallery home's header, tapped before the theme has loaded, leaves the home open. */
    @Test
    public void headerTappedBeforeTheThemeLoadsLeavesTheHomeOpen() {
        // No theme answer is scripted here, so the theme has not loaded when the header is
        // clicked.
        GalleryCommonActivity home = open("beldanex://page/gallery?targetUid=u1", GalleryCommonActivity.class);
        home.findViewById(R.id.gallery_common_bar_browser_center).performClick();
        // isFinishing stays false only if the click did not call finish on the home.
        assertFalse(home.isFinishing());
    }

    /** The select link opens the item picker. */
    @Test
    public void selectLinkOpensThePicker() {
        assertTrue(shown(open("beldanex://page/gallery/select?themeId=t1", GallerySelectActivity.class))
                instanceof GallerySelectFragment);
    }

    /** The select link carries no in-use list; Done still hands back the picks (none here). */
    @Test
    public void selectLinkDoneHandsBackThePicks() {
        GallerySelectActivity picker = open("beldanex://page/gallery/select?themeId=t1", GallerySelectActivity.class);
        picker.findViewById(R.id.gallery_select_bottom_done_tv).performClick();
        // The shadow keeps the code and intent passed to setResult, so they can be read without a
        // calling activity.
        assertEquals(Gallery.resultCode.GALLERY_SELECT, shadowOf(picker).getResultCode());
        // The picks come back under drag_list, the key the drag screen also uses. An empty
        // itemList, rather than a null one, is required even with nothing picked.
        GalleryEditModel back = (GalleryEditModel) shadowOf(picker).getResultIntent().getSerializableExtra("drag_list");
        assertTrue(back.itemList.isEmpty());
    }

    /** The select link from the launcher lists the user's collections; none is in use, so none shows 使用中. */
    @Test
    public void selectLinkFromTheLauncherLeavesCollectionsNotInUseUnmarked() throws Exception {
        TestGateway gateway = new TestGateway();
        try {
            // Points the gateway at the service object read from GalleryManager's private
            // nftAssetService field. The (Object) cast fixes the generic return type of getField.
            gateway.reach((Object) ReflectionHelpers.getField(GalleryManager.getInstance(), "nftAssetService"));
            // Scripts one page of two collections, k1 and k2, with hasNext false, so the picker
            // should lay out exactly two items, each with one bottom label.
            gateway.answers.put("com.pelrilia.antchain.mymobileprod.service.nftasset.queryUserCollectionByPage",
                    "{\"bizStatusCode\":10000,\"collectionQueryResult\":{\"hasNext\":false,"
                            + "\"collectionList\":[{\"key\":\"k1\"},{\"key\":\"k2\"}]}}");
            // Opened through LauncherLink rather than open, so the screen is reached as from the
            // launcher and not from host.
            GallerySelectActivity picker = LauncherLink.open("beldanex://page/gallery/select?themeId=t1", GallerySelectActivity.class);
            List<View> labels = new ArrayList<>();
            // Polls up to 200 times at 25 ms, about 5 seconds, and stops once two labels are
            // found. Each pass idles the main looper so posted answers reach the list.
            for (int i = 0; i < 200 && labels.size() < 2; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                // Cleared before each search because withId only appends; without it the count
                // would grow on every pass.
                labels.clear();
                withId(picker.getWindow().getDecorView(), R.id.gallery_select_bottom_show_tv, labels);
            }
            // Exactly two, one per scripted collection.
            assertEquals(2, labels.size());
            for (View label : labels) {
                // Each label must be GONE, not merely INVISIBLE, for a collection not in use.
                assertEquals(View.GONE, label.getVisibility());
            }
        } finally {
            // Runs even when an assertion throws.
            gateway.close();
        }
    }

    /** The select link whose list request fails: the error view's message, detail and 刷新 read on the page, and 完成 stands apart from it. */
    @Test
    public void selectLinkWhoseListFailsShowsAReadableErrorApartFromDone() throws Exception {
        TestGateway gateway = new TestGateway(); // no answer: the list request fails
        try {
            gateway.reach((Object) ReflectionHelpers.getField(GalleryManager.getInstance(), "nftAssetService"));
            // With no scripted answer, the list request made for this screen fails and the error
            // view fills in.
            GallerySelectActivity picker = LauncherLink.open("beldanex://page/gallery/select?themeId=t1", GallerySelectActivity.class);
            FansErrorView error = picker.findViewById(R.id.gallery_select_fev);
            TextView message = error.findViewById(R.id.common_error_content_tv);
            // Waits on the message text before reading all three texts of the error view.
            LauncherLink.waitFor(() -> message.getText().length() > 0);
            // The message, the detail and the refresh text must each reach a ScreenCheck.contrast
            // of at least 3; the failure message names the text that fell short.
            for (int id : new int[]{R.id.common_error_content_tv, R.id.common_error_detail_tv, R.id.common_error_refresh_tv}) {
                TextView text = error.findViewById(id);
                assertTrue(text.getText() + " contrast", ScreenCheck.contrast(text) >= 3);
            }
            // Done is checked against the whole error view, not only against its texts.
            assertTrue(ScreenCheck.apart(picker.findViewById(R.id.gallery_select_bottom_done_tv), error));
        } finally {
            gateway.close();
        }
    }

    /** The gallery bars from their links: 取消, the title and 发布 each stand on their own. */
    @Test
    public void galleryBarsFromTheirLinksKeepTheirWordsApart() {
        // links and screens are paired by index, so both arrays must keep the same length and
        // order.
        String[] links = {"beldanex://page/gallery?type=edit&themeId=t1", "beldanex://page/gallery?type=new",
                "beldanex://page/gallery/drag", "beldanex://page/gallery/skin?selectedSkinId=s1"};
        Class<?>[] screens = {GalleryCommonActivity.class, GalleryCommonActivity.class,
                GalleryDragActivity.class, GalleryTemplateSkinEditActivity.class};
        for (int i = 0; i < links.length; i++) {
            // The unchecked cast narrows screens[i] from Class<?> to the type LauncherLink.open
            // takes.
            @SuppressWarnings("unchecked")
            Activity screen = LauncherLink.open(links[i], (Class<? extends Activity>) screens[i]);
            // Idles the main looper so posted layout and text updates reach the bar before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            View cancel = screen.findViewById(R.id.gallery_bar_left_tv);
            View title = screen.findViewById(R.id.gallery_bar_center_tv);
            TextView publish = screen.findViewById(R.id.gallery_bar_right_btn);
            // Cancel and the title are checked on every one of the four screens.
            assertTrue(links[i], ScreenCheck.apart(cancel, title));
            if (publish.getText().length() > 0) { // the drag and skin screens leave it empty
                assertTrue(links[i], ScreenCheck.apart(title, publish) && ScreenCheck.apart(cancel, publish));
            }
        }
    }

    /** The skin link opens the template screen. */
    @Test
    public void skinLinkOpensTheTemplates() {
        GalleryTemplateSkinEditActivity activity =
                open("beldanex://page/gallery/skin?selectedSkinId=s1", GalleryTemplateSkinEditActivity.class);
        assertNotNull(shown(activity));
        assertTrue(shown(activity) instanceof GalleryTemplateFragment);
    }

    /** The drag link with no items; Done hands back an empty order. */
    @Test
    public void dragLinkWithoutItemsHandsBackAnEmptyOrder() {
        // No drag_list extra is given, so the screen starts with no items.
        GalleryDragActivity activity = open("beldanex://page/gallery/drag", GalleryDragActivity.class);
        // On this screen the bar's right button acts as Done.
        activity.findViewById(R.id.gallery_bar_right_btn).performClick();
        assertEquals(Gallery.resultCode.GALLERY_DRAG, shadowOf(activity).getResultCode());
        GalleryEditModel back = (GalleryEditModel) shadowOf(activity).getResultIntent().getSerializableExtra("drag_list");
        assertTrue(back.itemList.isEmpty());
    }

    /**
     * The drag link with the gallery's items lets a long press drag one in any grid direction
     * (no swipe); the screen moves it and Done hands the new order back.
     */
    @Test
    public void dragLinkReordersAndHandsTheOrderBack() throws Exception {
        // Four items keyed A, B, C and D, in that order, become the screen's starting list.
        GalleryEditModel model = new GalleryEditModel();
        model.itemList = new ArrayList<>();
        for (String key : Arrays.asList("A", "B", "C", "D")) {
            GalleryThemeItemModel item = new GalleryThemeItemModel();
            item.key = key;
            model.itemList.add(item);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("drag_list", model);
        // Caps the selection at 16, above the four items here.
        bundle.putInt("gallery_bundle_key_max_select", 16);
        // openNativePage is used instead of gotoPage because the items travel in the bundle, not
        // in the link.
        PageRouteManager.openNativePage(host, Uri.parse("beldanex://page/gallery/drag"), bundle);
        GalleryDragActivity activity = started(GalleryDragActivity.class);
        GalleryDragFragment fragment = (GalleryDragFragment) shown(activity);
        RecyclerView rv = activity.findViewById(R.id.gallery_drag_rv);
        // A RecyclerView in a test has no size of its own. Measuring and laying it out at 800 by
        // 800 makes it bind view holders; without them, findViewHolderForAdapterPosition returns
        // null.
        rv.measure(0, 0);
        rv.layout(0, 0, 800, 800);
        // Runs any layout or adapter work the screen posted.
        shadowOf(Looper.getMainLooper()).idle();

        // A fresh callback on the shown fragment exercises its move handling directly, without
        // simulating a long press.
        GalleryItemTouchHelperCallback callback = new GalleryItemTouchHelperCallback(fragment);
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // The drag flags cover all four directions and the swipe flags are zero, so grid items
        // move any way and none can be swiped away.
        assertEquals(ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, drag),
                callback.getMovementFlags(rv, first));
        assertTrue(callback.isLongPressDragEnabled() && !callback.isItemViewSwipeEnabled());
        // Moves the item at position 0 onto position 2. This is a move, not a swap: A is taken out
        // and reinserted at index 2, so A B C D becomes B C A D, while a swap would give C B A D.
        assertTrue(callback.onMove(rv, first, rv.findViewHolderForAdapterPosition(2)));

        // Done is pressed after the move, so the list handed back must reflect it.
        activity.findViewById(R.id.gallery_bar_right_btn).performClick();
        assertEquals(Gallery.resultCode.GALLERY_DRAG, shadowOf(activity).getResultCode());
        GalleryEditModel back = (GalleryEditModel) shadowOf(activity).getResultIntent().getSerializableExtra("drag_list");
        List<String> keys = new ArrayList<>();
        for (GalleryThemeItemModel item : back.itemList) {
            keys.add(item.key);
        }
        // B C A D is the order traced at the onMove call.
        assertEquals(Arrays.asList("B", "C", "A", "D"), keys);
    }
}
