package com.beldanex.fans.biz.tab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beldanex.base.ApprovalStatus;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import model.TextValue;
import preview.PreviewState;

/**
 * BA-09/BA-10: the space opened from its link, its decorate menu (a save the engine gives no
 * thumbnail for fails), and the title edit its overlay opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FansEngineSpaceTest {

    private FansEngineActivity space;

    private FansEngineFragment openSpace(String link) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouteManager.gotoPage(host, Uri.parse(link));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FansEngineActivity.class.getName(), started.getComponent().getClassName());
        space = Robolectric.buildActivity(FansEngineActivity.class, started).setup().get();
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
        assertEquals("P7", PreviewState.INSTANCE.getPreviewId());
        assertNotNull(fragment.getView().findViewById(com.beldanex.fans.R.id.main_layout_fun));
        assertEquals(0, fragment.getMainCoverView().getMode());
    }

    @Test
    public void decorateThenConfirmedCancelGoesBackToNormalMode() {
        FansEngineFragment fragment = openSpace("beldanex://page/space?galleryId=G1");
        fragment.getMenuClickHandler().invoke("mnDecorate");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fragment.getMainCoverView().getMode());
        assertTrue(fragment.getPeekSheet().isShowing());

        fragment.getMenuClickHandler().invoke("btnCancelDecorate");
        shadowOf(Looper.getMainLooper()).idle();
        FansConfirmDialog confirm = null;
        for (Fragment f : space.getSupportFragmentManager().getFragments()) {
            if (f instanceof FansConfirmDialog) {
                confirm = (FansConfirmDialog) f;
            }
        }
        assertNotNull(confirm);
        confirm.requireView().findViewById(com.beldanex.fans.R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fragment.getMainCoverView().getMode());
        assertFalse(fragment.getPeekSheet().isShowing());
    }

    @Test
    public void saveWithoutTheSceneThumbnailFailsAndClosesTheLoading() throws Exception {
        FansEngineFragment fragment = openSpace("beldanex://page/space?galleryId=G1");
        fragment.getMenuClickHandler().invoke("btnSaveDecorate");
        for (int i = 0; i < 150 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView tips = ShadowToast.getLatestToast().getView().findViewById(com.beldanex.fans.R.id.toast_tips);
        assertEquals("保存失败，请重新尝试", tips.getText().toString());
        assertNull(fragment.getDialog());
    }

    @Test
    public void titleTapOpensTheIntroduceEditorWithTheTitle() {
        FansEngineFragment fragment = openSpace("beldanex://page/space?galleryId=G1");
        MetaGallery gallery = new MetaGallery("G1");
        gallery.setTitle(new TextValue<>("Old hall", ApprovalStatus.APPROVED));
        fragment.getGalleryStore().setGalleryValue(gallery);
        fragment.getMetaGalleryDecorator().getIntroduceEdit().invoke("title");
        Intent started = shadowOf(space).getNextStartedActivity();
        assertEquals(GalleryIntroduceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("title", started.getStringExtra("type"));
        assertEquals("Old hall", started.getStringExtra("content"));
    }
}
