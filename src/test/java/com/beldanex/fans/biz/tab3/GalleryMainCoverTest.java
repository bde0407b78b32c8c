/*
 * These tests open the space page from a deep link and drive the overlay layout that sits over it.
 * They cover the orientation button, the decorate and map menus, liking, sharing and the bulletin
 * marquee. openCover routes the link from a host activity, builds the started FansEngineActivity
 * and takes the cover from its FansEngineFragment. Network-backed actions are answered by a
 * TestGateway keyed by operation type, and await polls until the UI shows the result.
 */
package com.beldanex.fans.biz.tab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.reputation.ReputationEventModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room.GalleryRoomEventModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomDetailQueryResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The space's overlay dispatches its buttons and menus, and a like shows its reward dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "port")
public class GalleryMainCoverTest {
    /**
     * Operation types used as keys into the gateway's answers and bodies.
     */
    private static final String THUMB = "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.thumbGalleryRoom";

    private static final String SHARE = "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.shareGalleryRoom";
    private static final String SHORT_URL = "com.pelrilia.antchain.mymobileprod.service.common.getShortUrl";

    /**
     * Set by openCover so that tests can read the space activity's orientation, started activities
     * and fragments.
     */
    private FansEngineActivity space;
    private TestGateway gateway;

    /**
     * Only the tests that need network create a gateway, so it may be null here.
     */
    @After
    public void stopGateway() {
        if (gateway != null) {
            gateway.close();
        }
    }

    /**
     * Returns null if no FansEngineFragment was added, and the tests would then fail on first use.
     */
    private GalleryMainCoverLayout openCover() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouteManager.gotoPage(host, Uri.parse("beldanex://page/space?galleryId=G1"));
        space = Robolectric.buildActivity(FansEngineActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : space.getSupportFragmentManager().getFragments()) {
            if (f instanceof FansEngineFragment) {
                return ((FansEngineFragment) f).getMainCoverView();
            }
        }
        return null;
    }

    /**
     * Sleeps in real time so background threads can finish, then idles the main looper to run what
     * they posted. It stops once done holds or uptime passes the deadline.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + 10000;
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void buttonsAndMenusReachTheSpace() {
        GalleryMainCoverLayout cover = openCover();
        cover.getBinding().btnOrientation.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, space.getRequestedOrientation());

        cover.getBinding().toolMenuBar.getItemView("mnDecorate").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The decorate menu switches the cover to mode 2, with the modify group shown and the
        // normal group hidden.
        assertEquals(2, cover.getMode());
        assertEquals(View.VISIBLE, cover.getBinding().modifyGroup.getVisibility());
        assertEquals(View.GONE, cover.getBinding().normalGroup.getVisibility());
    }

    @Test
    public void mapMenuWithoutItsLinkOpensNoPage() {
        GalleryMainCoverLayout cover = openCover();
        // A bare MetaGallery carries no map link, so tapping the map item starts nothing.
        cover.setData(new MetaGallery("G1"));
        cover.getBinding().entryMenuBar.getItemView("mnMap").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(space).getNextStartedActivity());
    }

    @Test
    public void likeShowsTheCountAndTheRewardDialog() throws Exception {
        gateway = new TestGateway();
        gateway.answers.put(THUMB, "{\"bizStatusCode\":10000,\"thumbNumStr\":\"12\",\"plusCardStr\":\"+1 plus card\","
                + "\"plusCardTipsStr\":\"liked 3 times\",\"reputationStr\":\"reputation +5\"}");
        GalleryMainCoverLayout cover = openCover();
        cover.setData(new MetaGallery("G1"));
        cover.getBinding().likeButton.performClick();
        // The dialog appears only after the thumb reply has been handled.
        await(() -> space.getSupportFragmentManager().findFragmentByTag("GalleryLikeRewardDialog") != null);

        GalleryLikeRewardDialog dialog = (GalleryLikeRewardDialog) space.getSupportFragmentManager()
                .findFragmentByTag("GalleryLikeRewardDialog");
        assertNotNull(dialog);
        // The thumb request names the gallery id passed in setData.
        assertTrue(gateway.bodies.get(THUMB).contains("G1"));
        assertTrue(cover.getBinding().likeButton.isLiked());
        assertEquals("12", cover.getBinding().likeButton.getNumberOfLikes());
        assertEquals("+1 plus card", dialog.getTitleView().getText().toString());
    }

    @Test
    public void shareMenuSharesTheRoomCardWithItsLink() throws Exception {
        gateway = new TestGateway();
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(card)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The share reply points imgUrl at a small PNG in the cache dir, so the card image can be
        // loaded from a local file.
        gateway.answers.put(SHARE, "{\"bizStatusCode\":10000,\"title\":\"My hall\",\"imgUrl\":\"file://" + card.getPath() + "\"}");
        gateway.answers.put(SHORT_URL, "{\"bizStatusCode\":10000,\"shortUrl\":\"https://s.example/x\"}");
        GalleryMainCoverLayout cover = openCover();
        cover.setData(new MetaGallery("G1"));
        cover.getBinding().entryMenuBar.getItemView("mnShare").performClick();
        await(() -> space.getSupportFragmentManager().findFragmentByTag("ShareAPP") != null);

        assertNotNull(space.getSupportFragmentManager().findFragmentByTag("ShareAPP"));
        // The short-URL request carries the room's link URL-encoded, so "galleryId=G1" shows up as
        // "galleryId%3DG1".
        assertTrue(gateway.bodies.get(SHORT_URL).contains("galleryId%3DG1"));
        assertTrue(cover.getLastShareStartTime() > 0);
    }

    @Test
    public void failedLikeLeavesTheButtonUnliked() throws Exception {
        // No THUMB answer is registered, so the like request gets no successful reply.
        gateway = new TestGateway();
        GalleryMainCoverLayout cover = openCover();
        cover.setData(new MetaGallery("G1"));
        cover.getBinding().likeButton.setLiked(true);
        cover.getBinding().likeButton.performClick();
        // Waits until the request has been made and the button has settled back to unliked.
        await(() -> gateway.bodies.containsKey(THUMB) && !cover.getBinding().likeButton.isLiked());

        assertFalse(cover.getBinding().likeButton.isLiked());
        assertEquals(null, space.getSupportFragmentManager().findFragmentByTag("GalleryLikeRewardDialog"));
    }

    /** The room's bulletins come into the cover's strip and scroll in its marquee. */
    @Test
    public void roomBulletinsScrollInTheMarquee() throws Exception {
        GalleryMainCoverLayout cover = openCover();
        // A room detail with showEvent set and a single event whose scrolling text should reach
        // the marquee.
        MobileGalleryRoomDetailQueryResult detail = new MobileGalleryRoomDetailQueryResult();
        detail.eventModel = new GalleryRoomEventModel();
        detail.eventModel.showEvent = true;
        ReputationEventModel event = new ReputationEventModel();
        event.scrollingText = "U1 got a card";
        detail.eventModel.eventList = java.util.Collections.singletonList(event);
        MetaGallery gallery = new MetaGallery("G1");
        gallery.setMetaData(detail);
        cover.setData(gallery);

        BulletinView bulletins = cover.getBulletinView();
        assertNotNull(bulletins);
        // The marquee item is found by a tag equal to its text. Each round advances the looper by
        // 200 ms so the marquee can fill, for up to 100 rounds.
        for (int i = 0; i < 100 && bulletins.getMarqueeView().findViewWithTag("U1 got a card") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertNotNull(bulletins.getMarqueeView().findViewWithTag("U1 got a card"));
    }
}
