package com.beldanex.fans.biz.photo.photoview;

/**
 * A callback to be invoked when the ImageView is dragged
 */
public interface OnViewDragListener {
    /**
     * dx and dy are the movement deltas since the previous drag event.
     */
    void onDrag(float dx, float dy);
}
