/*
 * Argument-less callback invoked when the first video frame is reported.
 */
package com.youku.uplayer;

public interface OnFirstFrameListener {

    public void onFirstFrame();
}
