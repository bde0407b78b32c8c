/*
 * Describes a sticker overlay handed to the native renderer: its bounds, stacking order and
 * rotation, plus either a resource path for an animated (GIF) sticker or a Bitmap for a static
 * one. The static factories pick the matching constructor and log the result. Native code reads
 * the bitmap and bounds through the InvokeByNative getters.
 */
package com.alipay.android.phone.blox.data;

import android.graphics.Bitmap;

import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.InvokeByNative;

public class BloxPasterItem {
    private static final String TAG = "BloxPasterItem";
    /**
     * Kept when a constructor receives null bounds; the error is logged and construction continues
     * with this default.
     */
    BloxRect bounds = new BloxRect();
    int zIndex = 0;
    float radian = 0f;  //弧度，保存为传入值的相反数
    String resPath;
    Bitmap bitmap;
    boolean isGif = false;
    boolean isGifOneFrame = false;
    boolean freeze = false;
    /**
     * Set from the bitmap in the static constructor only, so dynamic items leave it false.
     */
    public boolean isPremultiplied = false;
    int playCount = 0;

    /**
     * In this dynamic form, isGif is always set true, whatever the other flags say.
     */
    public BloxPasterItem(BloxRect bounds, int zIndex, float radian, String resPath, int playCount, boolean freeze, boolean isGifOneFrame) {
        if (bounds == null) {
            BloxLog.LogE(TAG, "dynamic bounds is null");
        } else {
            this.bounds = bounds;
        }
        this.zIndex = zIndex;
        // Stored negated, so passing 0.5 keeps -0.5. Both constructors apply the same sign flip.
        this.radian = -radian;
        this.resPath = resPath;
        isGif = true;
        this.isGifOneFrame = isGifOneFrame;
        this.freeze = freeze;
        this.playCount = playCount;
    }

    public static BloxPasterItem createDynamic(BloxRect bounds,
                                               int zIndex,
                                               float radian,
                                               String resPath,
                                               int playCount,
                                               boolean freeze) {
        // Passes false for isGifOneFrame; createOneFrameDynamic is the factory for a single-frame
        // sticker.
        BloxPasterItem ret = new BloxPasterItem(bounds, zIndex, radian, resPath, playCount, freeze, false);
        BloxLog.LogD(TAG, "createDynamic item = " + ret);
        return ret;
    }

    public static BloxPasterItem createOneFrameDynamic(BloxRect bounds,
                                                       int zIndex,
                                                       float radian,
                                                       String resPath) {
        // A single still frame from the resource: play count 1, frozen, and flagged as one-frame.
        BloxPasterItem ret = new BloxPasterItem(bounds, zIndex, radian, resPath, 1, true, true);
        BloxLog.LogD(TAG, "createOneFrameDynamic item = " + ret);
        return ret;
    }

    public static BloxPasterItem createStatic(BloxRect bounds,
                                              int zIndex,
                                              float radian,
                                              Bitmap bitmap) {
        BloxPasterItem ret = new BloxPasterItem(bounds, zIndex, radian, bitmap);
        BloxLog.LogD(TAG, "createStatic item = " + ret);
        return ret;
    }

    public BloxPasterItem(BloxRect bounds, int zIndex, float radian, Bitmap bitmap) {
        if (bounds == null) {
            BloxLog.LogE(TAG, "static bounds is null");
        } else {
            this.bounds = bounds;
        }
        this.zIndex = zIndex;
        this.radian = -radian;
        this.bitmap = bitmap;
        isGif = false;
        // A null bitmap is accepted; isPremultiplied then stays false and nativeGetBitmap returns
        // null.
        if (bitmap != null) {
            isPremultiplied = bitmap.isPremultiplied();
        }
    }

    @Override
    public String toString() {
        return "BloxPasterItem{"
                + "bounds=" + bounds
                + ", zIndex=" + zIndex
                + ", radian=" + radian
                + ", resPath='" + resPath + '\''
                + ", bitmap=" + bitmap
                + ", isGif=" + isGif
                + ", isGifOneFrame=" + isGifOneFrame
                + ", freeze=" + freeze
                + ", playCount=" + playCount
                + '}';
    }

    /**
     * Returns null for dynamic items, because their constructor never sets a bitmap.
     */
    @InvokeByNative
    public Object nativeGetBitmap() {
        return bitmap;
    }

    @InvokeByNative
    public Object nativeGetBounds() {
        return bounds;
    }
}
