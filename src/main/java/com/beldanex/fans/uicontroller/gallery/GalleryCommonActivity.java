/*
 * Hosts a gallery fragment picked from the launching intent, with no toolbar and immersive mode
 * on.
 */
package com.beldanex.fans.uicontroller.gallery;

import android.content.Intent;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.gallery.GalleryCommonFragment;
import com.beldanex.fans.biz.gallery.GalleryEditFragment;

public class GalleryCommonActivity extends FansBaseActivity {
    @Override
    public boolean needShowToolBar() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        Intent intent = getIntent();

        // A "type" extra of "edit" picks the edit fragment; a null intent, a missing extra or any
        // other value gets the common one.
        if (intent != null && "edit".equals(intent.getStringExtra("type"))) {
            return GalleryEditFragment.class;
        }
        return GalleryCommonFragment.class;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }
}
