/*
 * Hosts the gallery theme fragment directly, the one the normal edit activity picks for
 * "gallery_theme", with no toolbar and immersive mode on.
 */
package com.beldanex.fans.uicontroller.gallery;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.gallery.GalleryThemeFragment;

public class GalleryThemeEditActivity extends FansBaseActivity {

    @Override
    public boolean needShowToolBar() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return GalleryThemeFragment.class;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }
}
