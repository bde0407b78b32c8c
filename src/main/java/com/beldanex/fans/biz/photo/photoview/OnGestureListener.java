/*
 * Receives drag, fling and scale gestures as raw numbers; scaling comes with or without an
 * accompanying pan offset.
 */
package com.beldanex.fans.biz.photo.photoview;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScale(float scaleFactor, float focusX, float focusY, float dx, float dy);
}
