// Stand-in for the streammedia engine's VideoInfo: a video file's duration (ms) and frame size.
package com.alipay.streammedia.mmengine.video;

public class VideoInfo {
    public int duration;
    public int width;
    public int height;
}
