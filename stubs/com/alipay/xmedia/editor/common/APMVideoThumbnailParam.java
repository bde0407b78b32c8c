// Stand-in for the xmedia editor's APMVideoThumbnailParam: a thumbnail request (position in ms,
// wanted size; 0x0 means the frame's own size).
package com.alipay.xmedia.editor.common;

public class APMVideoThumbnailParam {
    public long position;
    public int targetWidth;
    public int targetHeight;

    public boolean hasNoWH() {
        return targetWidth <= 0 && targetHeight <= 0;
    }
}
