/*
 * Wraps a native text renderer reached through a handle that the constructor obtains from
 * nativeInit. Every public call forwards that handle to a static native method, and each one does
 * nothing while the handle is -1.
 */
package com.alipay.android.phone.blox.text;

import android.content.res.AssetManager;

import com.alipay.android.phone.blox.framework.BloxRuntime;
import com.alipay.android.phone.blox.framework.GlobalContext;

public class TextRender {

    /**
     * -1 means there is no native instance, and it is the only value the public methods check
     * before calling into native code.
     */
    private long mNativeTextRenderHandle = -1;

    static {
        // Loads the native runtime once, when the class is first used, before any of its native
        // methods can run.
        BloxRuntime.load(GlobalContext.getApplication().getApplicationContext());
    }

    public TextRender(long instanceId, AssetManager assetMgr) {
        init(instanceId, assetMgr);
    }

    public void destroy(){
        if (mNativeTextRenderHandle != -1) {
            nativeDestroy(mNativeTextRenderHandle);
            mNativeTextRenderHandle = -1;
        }
    }

    /**
     * Returns null without calling native code when there is no handle; otherwise it returns the
     * native result unchanged.
     */
    public int[] measureTextSize(String text){
        if (mNativeTextRenderHandle != -1) {
            return nativeMeasureTextSize(mNativeTextRenderHandle, text);
        }
        return null;
    }

    public void setTemplate(String templateJson, boolean autoCutoff) {
        if (mNativeTextRenderHandle != -1) {
            nativeSetTemplate(mNativeTextRenderHandle, templateJson, autoCutoff);
        }
    }

    public void setText(String text) {
        if (mNativeTextRenderHandle != -1) {
            nativeSetText(mNativeTextRenderHandle, text);
        }
    }

    public void setTextElem(String textJson) {
        if (mNativeTextRenderHandle != -1) {
            nativeSetTextElem(mNativeTextRenderHandle, textJson);
        }
    }

    private void init(long instanceId, AssetManager assetMgr){
        this.mNativeTextRenderHandle = nativeInit(instanceId, assetMgr);
    }

    private static native long nativeInit(long instanceId, AssetManager assetMgr);

    private static native void nativeDestroy(long handle);

    private static native int[] nativeMeasureTextSize( long handle, String text);

    private static native void nativeSetText(long handle, String text);

    private static native void nativeSetTextElem(long handle, String textElem);

    private static native void nativeSetTemplate(long handle, String templateJson, boolean autoCutoff);
}
