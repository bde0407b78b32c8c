// Stand-in for the xmedia capture SDK's Size: a width and height in pixels.
package com.alipay.xmedia.capture.api.video.bean;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
