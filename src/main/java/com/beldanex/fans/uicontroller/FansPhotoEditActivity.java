package com.beldanex.fans.uicontroller;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.photo.FansPhotoEditFragment;

/**
 * Hosts the photo crop page that the choose-image and photo-edit JS calls open with the extra
 * "sourceType" (camera or album); the page hands the cropped picture back as result 1010.
 */
public class FansPhotoEditActivity extends FansBaseActivity<FansPhotoEditFragment> {

    @Override
    public Class<? extends FansPhotoEditFragment> getFragmentClass() {
        return FansPhotoEditFragment.class;
    }
}
