package com.beldanex.fans.biz.photo.photoview;

import android.view.View;

/**
 * A callback that will be triggered when the ImageView is pressed
 */
public interface OnViewTapListener {
    /**
     * x and y are tap coordinates within the view.
     */
    void onViewTap(View view, float x, float y);
}
