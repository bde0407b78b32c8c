/*
 * Native-called image reader whose entry points do nothing: supported() reports false,
 * getSurface() returns null, release() is empty.
 */
package com.alipay.android.phone.blox.source;

import com.alipay.android.phone.blox.data.NativeImageFrame;
import com.alipay.android.phone.blox.framework.InvokeByNative;

public class NativeImageReader {

    private static final String TAG = "NativeImageReader";


    @InvokeByNative
    public static boolean supported() {
        return false;
    }

    @InvokeByNative
    public NativeImageReader(long nativeObjectHandle, int width, int height) {
    }


    @InvokeByNative
    public Object getSurface() {
        return null;
    }

    @InvokeByNative
    public void release() {
    }

    public native void nativeOnImageFrameAvailable(long nativeObjectHandle, NativeImageFrame frame);
}
