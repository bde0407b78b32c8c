/*
 * Size and rotation of the video track, used to size the output frame.
 */
package com.alipay.android.phone.blox.source.retriever;

public class FrameInfo {
    public boolean valid = false;
    public int width;
    public int height;
    public int rotation;
}
