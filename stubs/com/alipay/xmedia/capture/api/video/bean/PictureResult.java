// Stand-in for the xmedia capture SDK's PictureResult: a taken picture (JPEG bytes, facing,
// whether it is a preview snapshot).
package com.alipay.xmedia.capture.api.video.bean;

public class PictureResult {
    public byte[] mPictureData;
    public boolean isSnapshot;
    public int facing;
}
