package com.beldanex.fans.biz.photo.photoview;

import android.widget.ImageView;

/**
 * A callback that will be triggered when the ImageView is pressed and
 * the position is not Image Bounds
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive onOutsidePhotoTap event.
     * @param imageView - View that was tapped
     */
    void onOutsidePhotoTap(ImageView imageView);
}
