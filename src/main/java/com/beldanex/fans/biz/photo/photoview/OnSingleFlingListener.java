package com.beldanex.fans.biz.photo.photoview;

import android.view.MotionEvent;

/**
 * A callback to be invoked when the ImageView is flung
 */
public interface OnSingleFlingListener {
    /**
     * Return true to consume the fling.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2,
                    float velocityX, float velocityY);
}
