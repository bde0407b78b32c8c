// Stand-in for the xmedia capture SDK's AudioFrame: one captured PCM buffer and its time stamp.
package com.alipay.xmedia.capture.api;

public class AudioFrame {
    private final byte[] data;
    private final long pts;

    public AudioFrame(byte[] data, long pts) {
        this.data = data;
        this.pts = pts;
    }

    public byte[] getDataByTypeByte() {
        return data;
    }

    public long getPts() {
        return pts;
    }
}
