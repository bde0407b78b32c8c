package com.beldanex.fans.uicontroller;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.photo.FansPhotoEditFragment;

/**
 * Hosts the photo edit page; the extras say where the photo comes from ("sourceType" camera or
 * album, with "editPhotoBitmap" or "editPhotoUrl").
 */
public class FansPhotoEditActivity extends FansBaseActivity<FansPhotoEditFragment> {

    @Override
    public Class<? extends FansPhotoEditFragment> getFragmentClass() {
        return FansPhotoEditFragment.class;
    }
}
