/*
 * Converts a bitmap region to NV21 bytes, and converts nanoseconds to milliseconds.
 */
package com.alipay.android.phone.blox.util;

import android.graphics.Bitmap;

public class Util {

    /**
     * Writes a full Y plane and then V,U byte pairs taken from even pixels on even rows, into
     * width*height*3/2 bytes; a 4x2 frame gives 8 Y bytes and 4 bytes for chroma.
     */
    private static byte[] argbToNv21(int[] argb, int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        int frameSize = width * height;

        int yIndex = 0;
        int uvIndex = frameSize;

        int y, u, v;
        int R, G, B;

        int index = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff);

                // These are integer BT.601 coefficients: white (255,255,255) gives y =
                // ((220*255+128)>>8)+16 = 219+16 = 235, and u and v both come to 128.
                y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                u = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                v = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                y = (y < 0) ? 0 : ((y > 255) ? 255 : y);
                nv21[yIndex++] = (byte) y;
                // index counts pixels across the whole frame, so its parity matches the column's
                // only when the width is even; the uvIndex bound keeps chroma writes inside the
                // array.
                if (i % 2 == 0 && index % 2 == 0 && uvIndex < nv21.length - 1) {
                    v = (v < 0) ? 0 : ((v > 255) ? 255 : v);
                    u = (u < 0) ? 0 : ((u > 255) ? 255 : u);

                    nv21[uvIndex++] = (byte) v;
                    nv21[uvIndex++] = (byte) u;
                }

                index++;
            }
        }

        return nv21;
    }

    /**
     * make sure the bitmap > (width, height)
     */
    public static byte[] bitmapToNv21(Bitmap bitmap, int width, int height) {
        // A null bitmap, or one smaller than the requested size, yields null.
        if (bitmap == null || bitmap.getWidth() < width || bitmap.getHeight() < height) {
            return null;
        }

        int[] bitmapBuffer = new int[width * height];
        // Copies only the top-left width by height region, with a row stride equal to width.
        bitmap.getPixels(bitmapBuffer, 0, width, 0, 0, width, height);

        return argbToNv21(bitmapBuffer, width, height);
    }


    public static double NsToMs(long nS) {
        return nS / 1000000.0;
    }
}
