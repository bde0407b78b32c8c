/*
 * Hosts the gallery drawer web view fragment with no toolbar and immersive mode on.
 */
package com.beldanex.fans.uicontroller.gallery;

import android.graphics.Color;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.gallery.GalleryDrawerWebViewFragment;

public class GalleryDrawerWebViewActivity extends FansBaseActivity {

    @Override
    public boolean needShowToolBar() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return GalleryDrawerWebViewFragment.class;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean needImmersive() {
        return true;
    }

    @Override
    public int getFansBgColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public int getThemeResId() {
        return R.style.GalleryDrawerWebViewActivity;
    }
}
