/*
 * Hosts ArGalleryFragment through the base activity's fragment hook.
 */
package com.beldanex.fans.biz.argallery;

import com.beldanex.fans.basic.FansBaseActivity;

public class ArGalleryActivity extends FansBaseActivity {

    @Override
    public Class getFragmentClass() {
        return ArGalleryFragment.class;
    }
}
