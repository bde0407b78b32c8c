// Stand-in for the xmedia capture SDK's CameraResult: the opened camera's facing.
package com.alipay.xmedia.capture.api.video.bean;

public class CameraResult {
    public int facing;
}
