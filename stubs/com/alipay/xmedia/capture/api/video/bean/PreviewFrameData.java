// Stand-in for the xmedia capture SDK's PreviewFrameData: one NV21 preview frame and its size.
package com.alipay.xmedia.capture.api.video.bean;

public class PreviewFrameData {
    public byte[] mYUVData;
    public Size mPreviewSize;
}
