/*
 * Picks a theme or template editing fragment from the "gallery_edit_type" intent extra, with no
 * toolbar and immersive mode on.
 */
package com.beldanex.fans.uicontroller.gallery;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.gallery.GalleryTemplateFragment;
import com.beldanex.fans.biz.gallery.GalleryThemeFragment;

public class GalleryNormalEditActivity extends FansBaseActivity {

    @Override
    public boolean needShowToolBar() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        // With no intent the activity finishes and reports no fragment class.
        if (getIntent() == null) {
            getActivity().finish();
            return null;
        }
        String extkey = getIntent().getStringExtra("gallery_edit_type");
        // Only "gallery_theme" and "gallery_template_skin" map to fragments; any other value drops
        // through to return null.
        switch (extkey) {
            case "gallery_theme":
                return GalleryThemeFragment.class;
            case "gallery_template_skin":
                return GalleryTemplateFragment.class;
        }
        return null;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }
}
