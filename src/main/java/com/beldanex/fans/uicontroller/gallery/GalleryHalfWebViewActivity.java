/*
 * Hosts the gallery half web view fragment, the same for every launch, with the toolbar off and
 * immersive mode on through the base activity's hooks.
 */
package com.beldanex.fans.uicontroller.gallery;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.gallery.GalleryHalfWebViewFragment;

/**
 * 画廊半幅 Activity
 */
public class GalleryHalfWebViewActivity extends FansBaseActivity {

    @Override
    public boolean needShowToolBar() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return GalleryHalfWebViewFragment.class;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }
}
