package com.beldanex.fans.biz.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.beldanex.fans.biz.zxing.minizxing.DrawCoreTypes;
import com.beldanex.fans.biz.zxing.minizxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * QR code images for the share dialogs.
 */
public class CodeUtils {
    private static final String TAG = "CodeUtils";

    /** The logo covers at most this share of the code's side. */
    private static final float LOGO_RATIO = 0.2f;

    /**
     * @param type 0 paints the code as one scaled bitmap, 1 as one rectangle per module
     * @param logo drawn in the centre when given; the code then uses the highest error correction
     * @return the w x h image, or null when the text cannot be encoded
     */
    public static Bitmap createImage(String text, int w, int h, int type, Bitmap logo) {
        if (TextUtils.isEmpty(text) || w <= 0 || h <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = new CodeBuilder(text)
                    .setSize(w, h)
                    .setDrawCoreType(type == 1 ? DrawCoreTypes.DrawCoreType_Drawable : DrawCoreTypes.DrawCoreType_Bitmap)
                    .setErrorCorrectionLevel(logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M)
                    .build();
            if (logo != null && !logo.isRecycled()) {
                float side = Math.min(w, h) * LOGO_RATIO;
                RectF dst = new RectF((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
                new Canvas(bitmap).drawBitmap(logo, new Rect(0, 0, logo.getWidth(), logo.getHeight()), dst, new Paint(Paint.FILTER_BITMAP_FLAG));
            }
            return bitmap;
        } catch (WriterException e) {
            Log.e(TAG, "createImage", e);
            return null;
        }
    }
}
