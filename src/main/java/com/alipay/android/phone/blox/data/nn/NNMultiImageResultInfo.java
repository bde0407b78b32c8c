/*
 * Holds an array of Bitmaps, set after construction through setImages.
 */
package com.alipay.android.phone.blox.data.nn;

import android.graphics.Bitmap;

import com.alipay.android.phone.blox.framework.InvokeByNative;

public class NNMultiImageResultInfo {
    public Bitmap[] images;

    @InvokeByNative
    public NNMultiImageResultInfo() {
    }

    @InvokeByNative
    public void setImages(Object bitmaps) {
        // Anything other than a Bitmap[], including null, is ignored and images keeps its last
        // value.
        if (bitmaps instanceof Bitmap[]) {
            this.images = (Bitmap[]) bitmaps;
        }
    }
}
