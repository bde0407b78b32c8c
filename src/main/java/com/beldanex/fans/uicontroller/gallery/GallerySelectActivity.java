/*
 * Hosts the gallery selection fragment, the same for every launch, with no toolbar and immersive
 * mode on through the base activity's hooks.
 */
package com.beldanex.fans.uicontroller.gallery;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.gallery.GallerySelectFragment;

public class GallerySelectActivity extends FansBaseActivity {

    @Override
    public boolean needShowToolBar() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return GallerySelectFragment.class;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }
}
