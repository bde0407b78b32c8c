/*
 * Decodes an animated GIF frame by frame into a single ARGB_8888 bitmap that native code reads
 * through getTargetBitmap. A static block loads the decoder's native libraries once through
 * DynamicSo. The constructor runs init, which creates the decoder and a bitmap sized to the GIF
 * and sets valid only when both succeed. renderNexFrame is then called with rising timestamps; it
 * paces decoding by the last frame's delay and returns one of the INNER_ status codes. It stops
 * for good once the decoder reports GIF_STOP, and release frees the decoder while keeping the
 * bitmap.
 */
package com.alipay.android.phone.blox.source;

import android.graphics.Bitmap;

import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.InvokeByNative;
import com.alipay.streammedia.mmengine.MMNativeException;
import com.alipay.streammedia.mmengine.picture.gif.GifDecoder;
import com.alipay.streammedia.mmengine.picture.gif.GifParseResult;
import com.beldanex.base.dyso.DynamicSo;

import tv.danmaku.ijk.media.player.IjkLibLoader;

public class GifWrapper {

    private static final String TAG = "GifWrapper";

    static {
        BloxLog.LogD(TAG, "Library loadStart");
        long loadStart = System.currentTimeMillis();
        try {
            GifDecoder.loadLibrariesOnce(
                    new IjkLibLoader() {
                        @Override
                        public void loadLibrary(String libName)
                                throws UnsatisfiedLinkError, SecurityException {
                            BloxLog.LogD(TAG, "Library, real loadLibrary");
                            DynamicSo.loadLibrary(libName);
                            BloxLog.LogD(TAG, "Library, real loadLibrary, end");
                        }
                    });
        } catch (Throwable t) {
            BloxLog.LogE("APMGifView", "load library error", t);
        }

        BloxLog.LogD(TAG, "Library loadEnd, timeCoast = " + (System.currentTimeMillis() - loadStart));
    }



    /**
     * Status codes returned by renderNexFrame: 0 a new frame was drawn, 100 playback finished, 101
     * too early for the next frame, 102 an exception, 103 a decoder error code.
     */
    private static final int INNER_DECODER_ERROR = 103;
    private static final int INNER_EXCEPTION = 102;
    private static final int INNER_IGNORED = 101;
    private static final int INNER_FINISHED = 100;
    private static final int INNER_SUCCESS = 0;
    boolean valid;
    GifDecoder decoder;
    int targetWidth, targetHeight;
    Bitmap targetBitmap;
    /**
     * -1 is the value stored for any nonpositive count passed to the constructor.
     */
    int playCount = -1;
    /**
     * Buffer size of 4096 passed to generateGifDecoder.
     */
    int bufferSize = 1024 * 4;
    String path;
    GifParseResult result;
    /**
     * Caller timestamp of the last successful frame; only updated on success and used to pace the
     * next decode.
     */
    double lastRenderTimeStamp;
    int lastRenderIndex;
    boolean isGifOneFrame;
    boolean isOneFrameFinished;
    private boolean mFinishPrinted = false;


    public GifWrapper(String path, int playCount, boolean isGifOneFrame) {
        lastRenderTimeStamp = 0;
        valid = false;

        this.path = path;
        // For example 0 or -5 become -1, while 3 stays 3.
        this.playCount = playCount <= 0 ? -1 : playCount;
        this.isGifOneFrame = isGifOneFrame;
        init();
    }

    public void init() {
        long generateStart = System.currentTimeMillis();
        try {
            BloxLog.LogD(TAG, "init , path = " + path + " playCount = " + playCount + " isGifOneFrame = " + isGifOneFrame);
            decoder = GifDecoder.generateGifDecoder(path, bufferSize, playCount);
            BloxLog.LogD(TAG, "init end");
            this.targetWidth = decoder.getWidth();
            this.targetHeight = decoder.getHeight();
            int type = decoder.getType();
            BloxLog.LogD(TAG, "gifWidth = " + targetWidth + " gifHeight = " + targetHeight + " type = " + type + " decoder = " + decoder);
            if (targetWidth > 0 && targetHeight > 0) {
                targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            }
            // Without a bitmap the decoder is released straight away and valid stays false.
            if (targetBitmap == null) {
                release();
                return;
            }
            BloxLog.LogD(TAG, "generateGifDecoder success");
            // valid becomes true only here, after both decoder and bitmap exist.
            valid = true;

        } catch (Throwable t) {
            BloxLog.LogE(TAG, "generateGifDecoder error", t);
        }

        BloxLog.LogD(TAG, "generateGifDecoder timeCoast = " + (System.currentTimeMillis() - generateStart));
    }

    /**
     * Logs the finished state once, however many times renderNexFrame reports it.
     */
    public void printFinish() {
        if(!mFinishPrinted) {
            mFinishPrinted = true;
            BloxLog.LogD(TAG, "code = INNER_FINISHED");
        }
    }

    public void release() {
        try {
            BloxLog.LogD(TAG, "release,  path = " + path);
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "decoder release error", t);
        }
        BloxLog.LogD(TAG, "release, end");
    }


    public int renderNexFrame(double timeStamp) {
        try {
            // In one-frame mode, after the first successful decode the bitmap keeps that frame and
            // later calls report success without decoding.
            if (isGifOneFrame && isOneFrameFinished) {
                return INNER_SUCCESS;
            }

            // Once the previous result was GIF_STOP the decoder is never called again.
            if (result != null && result.getCode() == MMNativeException.NativeExceptionCode.GIF_STOP.getIndex()) {
                printFinish();
                return INNER_FINISHED;
            }

            // The first call, with no result yet, always decodes. Caller timestamps must share
            // getDelay's unit: with delay 100 and last render at 1000, a call at 1050 gives gap 0
            // and is ignored, while one at 1120 gives gap 1 and decodes.
            if (result != null && result.getDelay() > 0 ) {
                int frameGap = (int) ((timeStamp - lastRenderTimeStamp) / result.getDelay());
                if (frameGap < 1) {
                    return INNER_IGNORED;
                }
            }

            // The decoder writes the next frame's pixels into targetBitmap in place.
            result = decoder.renderNextFrame(targetBitmap);
            int resultCode = result.getCode();
            if (resultCode == MMNativeException.NativeExceptionCode.GIF_STOP.getIndex()) {   //播放完了
                printFinish();
                return INNER_FINISHED;
            }
            // On any other nonzero code the last render time is left as is, so the next call paces
            // against the old time.
            if (resultCode != 0) {
                BloxLog.LogE(TAG, "renderNextFrame error, code = " + resultCode + " msg = " + MMNativeException.NativeExceptionCode.getNameByIndex(resultCode));
                return INNER_DECODER_ERROR;
            }
            lastRenderTimeStamp = timeStamp;
            lastRenderIndex = result.getFrameIndex();
            // Set on every success but only consulted when isGifOneFrame is true.
            isOneFrameFinished = true;
            return INNER_SUCCESS;
        } catch (Throwable throwable) {
            BloxLog.LogE(TAG, "renderNexFrame error", throwable);
            return INNER_EXCEPTION;
        }
    }

    /**
     * Returns null when init could not create the bitmap.
     */
    @InvokeByNative
    public Object getTargetBitmap() {
        return targetBitmap;
    }

}
