/*
 * Turns text into a QR code bitmap. Chained setters collect the text, size, paint mode and
 * error-correction level, and build calls encode for the bare module matrix. It then has
 * CodeDrawable paint that matrix onto a canvas over a new ARGB bitmap. CodeDrawable scales the
 * modules so the code plus a quiet zone of QUIET_MODULES on every side fits both output sides, and
 * it centres the code.
 */
package com.beldanex.fans.biz.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;

import com.beldanex.fans.biz.zxing.minizxing.DrawCoreTypes;
import com.beldanex.fans.biz.zxing.minizxing.SimpleDrawable;
import com.beldanex.fans.biz.zxing.minizxing.WriterException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Builds a QR code: encodes the text into a module matrix (one cell per module, no margin) and
 * paints it through a SimpleDrawable centred in the requested size, with a quiet zone around it.
 */
public class CodeBuilder {

    /** Quiet zone on each side, in modules. */
    private static final int QUIET_MODULES = 2;

    private String content;
    /**
     * Both stay 0 until setSize is called, and build passes them to Bitmap.createBitmap unchanged.
     */
    private int width, height;
    private DrawCoreTypes drawCoreType = DrawCoreTypes.DrawCoreType_Bitmap;
    private ErrorCorrectionLevel level = ErrorCorrectionLevel.M;

    public CodeBuilder(String content) {
        this.content = content;
    }

    public CodeBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public CodeBuilder setDrawCoreType(DrawCoreTypes drawCoreType) {
        this.drawCoreType = drawCoreType;
        return this;
    }

    public CodeBuilder setErrorCorrectionLevel(ErrorCorrectionLevel level) {
        this.level = level;
        return this;
    }

    public static boolean isMeizuPro6Plus() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER) && "PRO 6 Plus".equalsIgnoreCase(Build.MODEL);
    }

    /**
     * A requested size of 0 by 0 with a margin of 0 makes the matrix one cell per module, so
     * CodeDrawable can do all the scaling.
     */
    public BitMatrix encode() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            return new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            // ZXing's own exception and its argument errors both become this package's
            // WriterException, so callers need to catch only one type.
            throw new WriterException(e);
        }
    }

    public Bitmap build() throws WriterException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new CodeDrawable(encode(), width, height, drawCoreType).draw(new Canvas(bitmap));
        return bitmap;
    }

    static class CodeDrawable extends SimpleDrawable {
        CodeDrawable(BitMatrix bitMatrix, int width, int height, DrawCoreTypes type) {
            super(bitMatrix, width, height, 0);
            dimensionX = bitMatrix.getWidth();
            dimensionY = bitMatrix.getHeight();
            // For a 25-module code at 290 by 290, the scale is 290 / (25 + 4) = 10 px per module,
            // the padding is 20 and the shift is (290 - 250) / 2 = 20.
            float scale = Math.min((float) width / (dimensionX + 2 * QUIET_MODULES),
                    (float) height / (dimensionY + 2 * QUIET_MODULES));
            scaleTimesX = scaleTimesY = scale;
            paddingX = paddingY = (int) (QUIET_MODULES * scale);
            // The shift centres only the modules, so the leftover space splits evenly on both
            // sides and is at least the quiet zone.
            shiftX = (width - scale * dimensionX) / 2;
            shiftY = (height - scale * dimensionY) / 2;
            setupDrawCoreType(type);
        }
    }
}
