package com.beldanex.fans.biz.gallery.draganddrop.interfaces;

/**
 * Told by the item touch callback when a dragged item passes over another one.
 */
public interface CallbackItemTouch {
    void itemTouchOnMove(int oldPosition, int newPosition);
}
