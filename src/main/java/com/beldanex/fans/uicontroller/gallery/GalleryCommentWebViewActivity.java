/*
 * Declares a screen with no toolbar, immersive mode, its own theme and a transparent background,
 * whose content is supplied by GalleryCommentWebViewFragment.
 */
package com.beldanex.fans.uicontroller.gallery;

import android.graphics.Color;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.gallery.GalleryCommentWebViewFragment;

/**
 * 照片页，评论区，嵌入h5
 */
public class GalleryCommentWebViewActivity extends FansBaseActivity {

    @Override
    public boolean needShowToolBar() {
        return false;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }

    @Override
    public int getThemeResId() {
        return R.style.GalleryCommentWebViewActivity;
    }

    @Override
    public Class getFragmentClass() {
        return GalleryCommentWebViewFragment.class;
    }

    @Override
    public int getFansBgColor() {
        // Transparent, like the background the fragment sets on its layout once the web page is
        // attached.
        return Color.TRANSPARENT;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
