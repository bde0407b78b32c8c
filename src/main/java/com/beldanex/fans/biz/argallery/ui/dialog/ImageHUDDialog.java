/*
 * Shows an image item in a zoomable photo view inside the HUD. The photo list reaches the photo
 * browser through a shared PhotoContext entry, and that entry's key travels in the view's bundle.
 */
package com.beldanex.fans.biz.argallery.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.mobile.beehive.photo.data.PhotoContext;
import com.alipay.mobile.beehive.photo.data.PhotoItem;
import com.alipay.mobile.beehive.photo.ui.PhotoBrowseView;
import com.alipay.mobile.beehive.service.PhotoInfo;
import com.beldanex.fans.R;
import com.beldanex.kui.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageHUDDialog extends HUDDialog {

    /**
     * Starts at 0, so the first key is photoSvs0 and the next is photoSvs1.
     */
    private static final AtomicInteger CONTEXT_COUNTER = new AtomicInteger(0);

    private PhotoBrowseView centerIv;

    @Override
    protected void initViews(View mainView) {
        super.initViews(mainView);
        // 预览大图
        centerIv = mainView.findViewById(R.id.hud_image_iv);
        // The image square is 60dp narrower than the HUD: with a hudWidth of 960 and 60dp at 180
        // pixels, it is 780 pixels.
        int imageW = hudWidth - DensityUtils.dp2px(60);
        ViewGroup.LayoutParams lp = centerIv.getLayoutParams();
        lp.width = imageW;
        lp.height = imageW;

        // Without an item, the view is sized but is neither made visible nor given a photo.
        if (collectionItem == null) {
            return;
        }
        centerIv.setVisibility(View.VISIBLE);

        List<PhotoItem> photoItemList = new ArrayList<>();
        PhotoInfo photoInfo = new PhotoInfo(collectionItem.getUri());
        photoItemList.add(new PhotoItem(photoInfo));
        String contextIndex = createContextInfo();
        PhotoContext.get(contextIndex).photoList = photoItemList;
        Bundle bundle = new Bundle();
        bundle.putBoolean("previewClickExit", true);
        bundle.putBoolean("enablePinch", true);
        bundle.putString("contextIndex", contextIndex);
        bundle.putBoolean("FORCE_FETCCH_ORIGINAL_PHOTO", true);
        centerIv.setBundle(bundle);
    }

    private String createContextInfo() {
        // A counter shared by all dialogs gives every call a distinct key, so each image dialog
        // has its own context entry.
        return "photoSvs" + CONTEXT_COUNTER.getAndIncrement();
    }
}
