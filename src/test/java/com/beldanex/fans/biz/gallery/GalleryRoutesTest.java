package com.beldanex.fans.biz.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.gallery.GalleryCommonActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryDrawerWebViewActivity;
import com.beldanex.fans.uicontroller.gallery.GallerySelectActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryTemplateSkinEditActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryThemeEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gallery screens as their links reach them through PageRouteManager (BA-15, 16, 17, 19, 20; SH-36). */
@RunWith(RobolectricTestRunner.class)
public class GalleryRoutesTest {

    private Activity host;

    @Before
    public void setUp() {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Follows the link from a running screen and starts the screen it opens. */
    private <T extends FragmentActivity> T open(String link, Class<T> expected) {
        PageRouteManager.gotoPage(host, Uri.parse(link));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** BA-20: the theme link prefills the introduction (newlines dropped) and its counter. */
    @Test
    public void themeLinkPrefillsTheIntroduction() {
        GalleryThemeEditActivity activity = open(
                "beldanex://page/gallery/theme?theme=" + Uri.encode("my\ngallery") + "&introductionDetail=hello",
                GalleryThemeEditActivity.class);
        assertTrue(shown(activity) instanceof GalleryThemeFragment);
        EditText introduction = activity.findViewById(R.id.gallery_theme_introduction_et);
        assertEquals("mygallery", introduction.getText().toString());
        assertEquals("hello", ((EditText) activity.findViewById(R.id.gallery_theme_detail_et)).getText().toString());
    }

    /** BA-15 and BA-16: /gallery shows the gallery home, and type=edit the edit screen. */
    @Test
    public void galleryLinkPicksHomeOrEdit() {
        assertTrue(shown(open("beldanex://page/gallery?targetUid=u1", GalleryCommonActivity.class))
                instanceof GalleryCommonFragment);
        assertTrue(shown(open("beldanex://page/gallery?type=edit", GalleryCommonActivity.class))
                instanceof GalleryEditFragment);
    }

    /** BA-17: the select link opens the item picker. */
    @Test
    public void selectLinkOpensThePicker() {
        assertTrue(shown(open("beldanex://page/gallery/select?themeId=t1", GallerySelectActivity.class))
                instanceof GallerySelectFragment);
    }

    /** BA-19: the skin link opens the template screen. */
    @Test
    public void skinLinkOpensTheTemplates() {
        GalleryTemplateSkinEditActivity activity =
                open("beldanex://page/gallery/skin?selectedSkinId=s1", GalleryTemplateSkinEditActivity.class);
        assertNotNull(shown(activity));
        assertTrue(shown(activity) instanceof GalleryTemplateFragment);
    }

    /** BF09: the history drawer opens for the current user, whose id the user info helper gives ("" when none is logged in). */
    @Test
    public void historyDrawerCarriesTheCurrentUser() {
        GalleryCommonActivity activity = open("beldanex://page/gallery?targetUid=u1&themeId=t1", GalleryCommonActivity.class);
        activity.findViewById(R.id.gallery_common_fragment_history_gallery_cl).performClick();
        Intent drawer = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryDrawerWebViewActivity.class.getName(), drawer.getComponent().getClassName());
        assertEquals("", drawer.getStringExtra("uid"));
        assertEquals("u1", drawer.getStringExtra("targetUid"));
    }
}
