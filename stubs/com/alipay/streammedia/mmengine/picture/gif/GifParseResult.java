// Stand-in for the streammedia engine's GifParseResult: the result of rendering one GIF frame
// (code, delay to the next frame in ms, frame index).
package com.alipay.streammedia.mmengine.picture.gif;

public class GifParseResult {
    private final int code;
    private final int delay;
    private final int frameIndex;

    public GifParseResult(int code, int delay, int frameIndex) {
        this.code = code;
        this.delay = delay;
        this.frameIndex = frameIndex;
    }

    public int getCode() {
        return code;
    }

    public int getDelay() {
        return delay;
    }

    public int getFrameIndex() {
        return frameIndex;
    }
}
