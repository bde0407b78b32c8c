/*
 * Hosts the gallery drag fragment full screen: the base activity's hooks report no toolbar and
 * immersive mode, and the fragment class is fixed.
 */
package com.beldanex.fans.uicontroller.gallery;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.gallery.GalleryDragFragment;

public class GalleryDragActivity extends FansBaseActivity {

    @Override
    public boolean needShowToolBar() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return GalleryDragFragment.class;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }
}
