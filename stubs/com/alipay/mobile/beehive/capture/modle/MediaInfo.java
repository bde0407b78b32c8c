// Stand-in for the mPaaS beehive capture result: the taken file and its size, pixels and rotation.
package com.alipay.mobile.beehive.capture.modle;

public class MediaInfo {
    public String path;
    public long mediaFileSize;
    public int widthPx;
    public int heightPx;
    public int rotation;
    public boolean isTakenByFrontCamera;
}
