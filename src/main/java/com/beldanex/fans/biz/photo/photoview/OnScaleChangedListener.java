package com.beldanex.fans.biz.photo.photoview;

/**
 * A callback to be invoked when the scale of the ImageView changes
 */
public interface OnScaleChangedListener {
    /**
     * scaleFactor is the change for this gesture step, applied around the focus point.
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
