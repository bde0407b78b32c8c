/*
 * Hosts the gallery template fragment directly, the same one the normal edit activity picks for
 * "gallery_template_skin", with no toolbar and immersive mode on.
 */
package com.beldanex.fans.uicontroller.gallery;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.gallery.GalleryTemplateFragment;

public class GalleryTemplateSkinEditActivity extends FansBaseActivity {

    @Override
    public boolean needShowToolBar() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return GalleryTemplateFragment.class;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }
}
