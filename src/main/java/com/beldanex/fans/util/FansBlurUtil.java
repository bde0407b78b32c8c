/*
 * Blurs bitmaps through StackBlur, optionally after cropping them to a rectangle. fillBlur crops
 * the centre of the bitmap to the aspect ratio of the target size before blurring, so the result
 * can fill that size without distortion.
 */
package com.beldanex.fans.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.alipay.mobile.beehive.util.blur.StackBlur;

public class FansBlurUtil {
    public static Bitmap fillBlur(Bitmap afterBitmap, int radius, int scaleWidth, int scaleHeight) {
        Bitmap outBitmap = afterBitmap;
        int bmWid = outBitmap.getWidth();
        int bmHei = outBitmap.getHeight();
        // A non-positive target dimension falls back to the bitmap's own, so a 0 x 0 target keeps
        // the full frame.
        scaleWidth = scaleWidth > 0 ? scaleWidth : bmWid;
        scaleHeight = scaleHeight > 0 ? scaleHeight : bmHei;
        Rect src = new Rect();
        // True when the target is relatively wider than the bitmap, so rows are trimmed; otherwise
        // columns are. For example, a 1000x500 bitmap with a 200x200 target compares 0.2 with 0.4,
        // takes the else branch, gets w1 = 500 and keeps columns 250 to 750.
        boolean fillV = scaleWidth * 1.00000f / bmWid > scaleHeight * 1.00000f / bmHei;
        if (fillV) {
            float h1 = Math.round(scaleHeight * 1.0f * bmWid / scaleWidth);
            h1 = h1 > bmHei ? bmHei : h1;
            int sh = (bmHei - (int) h1) / 2;
            src.left = 0;
            src.right = bmWid;
            src.top = sh;
            src.bottom = bmHei - sh;
        } else {
            float w1 = Math.round(scaleWidth * 1.0f * bmHei / scaleHeight);
            w1 = w1 > bmWid ? bmWid : w1;
            int sw = (bmWid - (int) w1) / 2;
            src.left = sw;
            src.right = bmWid - src.left;
            src.top = 0;
            src.bottom = bmHei;
        }
        outBitmap = blur(afterBitmap, 40, src);
        return outBitmap;
    }

    public static Bitmap blur(Bitmap bitmap, int radius) {
        return StackBlur.blurBitmap(bitmap, radius);
    }

    public static Bitmap blur(Bitmap bitmap, int radius, Rect limitRect) {
        Bitmap blur;
        if (bitmap == null)
            blur = null;
        else if(limitRect == null)
            blur = blur(bitmap, radius);
        else {
            // Cuts out the limit rectangle first, so only that region is passed to the blur.
            blur = Bitmap.createBitmap(bitmap, limitRect.left, limitRect.top, limitRect.width(), limitRect.height());
            blur = blur(blur, radius);
        }
        return blur;
    }
}
