// Stand-in for the streammedia engine's GIF decoder, which runs in a native library that is
// not shipped: the library is asked for through the caller's loader, and creating a decoder
// fails with MMNativeException (engine unavailable).
package com.alipay.streammedia.mmengine.picture.gif;

import android.graphics.Bitmap;

import com.alipay.streammedia.mmengine.MMNativeException;

import tv.danmaku.ijk.media.player.IjkLibLoader;

public class GifDecoder {
    private static boolean sLoaded;

    public static synchronized void loadLibrariesOnce(IjkLibLoader loader) {
        if (!sLoaded && loader != null) {
            loader.loadLibrary("ijkengine-gif");
            sLoaded = true;
        }
    }

    public static GifDecoder generateGifDecoder(String path, int bufferSize, int playCount) throws MMNativeException {
        throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR,
                new UnsupportedOperationException("gif engine unavailable: " + path));
    }

    private GifDecoder() {
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getType() {
        return 0;
    }

    public GifParseResult renderNextFrame(Bitmap bitmap) {
        return new GifParseResult(MMNativeException.NativeExceptionCode.GIF_STOP.getIndex(), 0, 0);
    }

    public void release() {
    }
}
