/*
 * Renders a ZXing BitMatrix onto a Canvas as a grid of dark modules over a light, padded
 * background. The constructor stores the matrix, target size and rotation, and builds the two
 * paints. A subclass then sets the scale, shift, padding and dimension fields and calls
 * setupDrawCoreType. The DrawCore it selects does the actual painting on each draw call, and until
 * that call draw paints nothing.
 */
package com.beldanex.fans.biz.zxing.minizxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.beldanex.fans.biz.zxing.CodeBuilder;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Draws a BitMatrix as a code image.
 * Subclasses call setupDrawCoreType to choose between DrawCoreDrawable and DrawCoreBitmap.
 */
public abstract class SimpleDrawable extends Drawable {

    /**
     * These colours are read only in the constructor and in DrawCoreBitmap, so changing them
     * affects only drawables or cores created afterwards.
     */
    public static int BACK_COLOR = Color.WHITE;
    public static int FRONT_COLOR = Color.BLACK;
    private static String TAG = "SimpleDrawable";
    protected float scaleTimesX, scaleTimesY;

    protected BitMatrix bitMatrix;
    protected Paint backPaint, frontPaint;
    protected int paddingX, paddingY, width, height, rotate;
    protected float shiftX, shiftY;
    protected int dimensionX, dimensionY;
    DrawCore drawCore;

    public SimpleDrawable(BitMatrix bitMatrix, int width, int height, int rotate) {
        this.bitMatrix = bitMatrix;
        this.width = width;
        this.height = height;
        // Java's remainder keeps the sign, so 450 becomes 90 but -90 stays -90.
        this.rotate = rotate % 360;

        backPaint = new Paint();
        backPaint.setColor(BACK_COLOR);

        frontPaint = new Paint();
        frontPaint.setColor(FRONT_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawCore != null) {
            drawCore.draw(canvas);
        }
    }

    /**
     * DrawCoreBitmap reads the geometry fields and the matrix when it is constructed, so they must
     * already hold their final values before this call. Any value other than DrawCoreType_Drawable
     * falls through to the bitmap core.
     */
    protected void setupDrawCoreType(DrawCoreTypes mDrawCoreType) {
        switch (mDrawCoreType) {
            case DrawCoreType_Drawable:
                drawCore = new DrawCoreDrawable();
                break;
            default:
                drawCore = new DrawCoreBitmap();
        }
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    interface DrawCore {
        void draw(Canvas canvas);
    }

    class DrawCoreDrawable implements DrawCore {

        private int moduleRow, moduleColumn;

        @Override
        public void draw(Canvas canvas) {
            //MeizuPro6Plus: call Canvas.setNightModeUseOf(2) via reflection
            if (CodeBuilder.isMeizuPro6Plus()) {
                // The hidden Canvas method is looked up at runtime, and each of the three
                // reflection failures is only logged, so drawing still proceeds.
                try {
                    Class clazz = Canvas.class;
                    Method m = clazz.getMethod("setNightModeUseOf", int.class);
                    m.invoke(canvas, 2);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "MeizuPro6Plus IllegalAccessException", e);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "MeizuPro6Plus InvocationTargetException", e);
                } catch (NoSuchMethodException e) {
                    Log.e(TAG, "MeizuPro6Plus NoSuchMethodException", e);
                }
            }

            // The background covers the module area plus padding on each side. For example, shiftX
            // 10, paddingX 4, scaleTimesX 3 and dimensionX 21 give x from 6 to 77.
            canvas.drawRect(shiftX - paddingX, shiftY - paddingY, shiftX + paddingX + scaleTimesX * dimensionX,
                    shiftY + paddingY + scaleTimesY * dimensionY, backPaint);

            for (moduleRow = 0; moduleRow < dimensionY; ++moduleRow) {
                for (moduleColumn = 0; moduleColumn < dimensionX; ++moduleColumn) {
                    if (bitMatrix.get(moduleColumn, moduleRow)) {
                        // Each set module fills one cell, so column 3 with shiftX 10 and
                        // scaleTimesX 4 covers x from 22 to 26.
                        canvas.drawRect(shiftX + moduleColumn * scaleTimesX,
                                shiftY + moduleRow * scaleTimesY,
                                shiftX + (moduleColumn + 1) * scaleTimesX,
                                shiftY + (moduleRow + 1) * scaleTimesY, frontPaint);
                    }
                }
            }
        }
    }

    class DrawCoreBitmap implements DrawCore {
        private Bitmap backgroudBitmap, bitmapImageCore;
        private Paint corePainter;
        private Rect backgroundSrcRect, qrSrcRect;
        private RectF backgroundDstRectF, qrDestRectF;

        public DrawCoreBitmap() {
            corePainter = new Paint();
            // This single background pixel is stretched over backgroundDstRectF by drawBitmap.
            backgroudBitmap = Bitmap.createBitmap(new int[]{BACK_COLOR}, 1, 1, Bitmap.Config.ARGB_8888);
            backgroundSrcRect = new Rect(0, 0, 1, 1);
            backgroundDstRectF = new RectF(shiftX - paddingX, shiftY - paddingY,
                    shiftX + scaleTimesX * dimensionX + paddingX,
                    shiftY + scaleTimesY * dimensionY + paddingY);

            int[] pixels = new int[dimensionX * dimensionY];

            for (int y = 0; y < dimensionY; y++) {
                for (int x = 0; x < dimensionX; x++) {
                    // Pixels are stored row by row, so with dimensionX 21 the module at x 2, y 1
                    // lands at index 23.
                    pixels[dimensionX * y + x] = bitMatrix.get(x, y) ? FRONT_COLOR : BACK_COLOR;
                }
            }

            bitmapImageCore = Bitmap.createBitmap(pixels, dimensionX, dimensionY, Bitmap.Config.ARGB_8888);

            qrSrcRect = new Rect(0, 0, dimensionX, dimensionY);
            qrDestRectF = new RectF(shiftX, shiftY,
                    shiftX + scaleTimesX * dimensionX,
                    shiftY + scaleTimesY * dimensionY);

            // Filtering, dithering and antialiasing are off so that scaling the small bitmap up
            // keeps hard module edges instead of blending neighbouring pixels.
            corePainter.setAntiAlias(false);
            corePainter.setDither(false);
            corePainter.setFilterBitmap(false);
        }

        @Override
        public void draw(Canvas canvas) {
            // Clears any draw filter set on the canvas so that it cannot turn bitmap filtering
            // back on.
            canvas.setDrawFilter(null);
            canvas.drawBitmap(backgroudBitmap, backgroundSrcRect, backgroundDstRectF, corePainter);
            canvas.drawBitmap(bitmapImageCore, qrSrcRect, qrDestRectF, corePainter);
        }
    }

}
