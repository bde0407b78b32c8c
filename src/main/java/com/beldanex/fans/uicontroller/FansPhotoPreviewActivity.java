package com.beldanex.fans.uicontroller;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.mobile.beehive.photo.ui.PhotoBrowseView;

/**
 * Photo viewer opened by FansPhotoServiceImpl: shows the photos of the PhotoContext that the
 * extras' "contextIndex" names.
 */
public class FansPhotoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoBrowseView browseView = new PhotoBrowseView(this);
        browseView.setBundle(getIntent().getExtras());
        setContentView(browseView);
    }
}
