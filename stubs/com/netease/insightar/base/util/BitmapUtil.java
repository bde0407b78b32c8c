// Stand-in for the InsightAR SDK's bitmap helper: decodes an image file, null when it cannot.
package com.netease.insightar.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtil {
    private BitmapUtil() {
    }

    public static Bitmap decodeFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the image at src to target in the format its extension names (png, webp, bmp as 24-bit
     * rows, else jpeg); the target path, or null when src is no image or target cannot be written.
     */
    public static String convert(String src, String target) {
        Bitmap bitmap = decodeFile(src);
        if (bitmap == null) {
            return null;
        }
        String lower = target.toLowerCase(java.util.Locale.ROOT);
        try (java.io.OutputStream out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(target))) {
            if (lower.endsWith(".bmp")) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int rowSize = (w * 3 + 3) & ~3;
                java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(54).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                head.put((byte) 'B').put((byte) 'M').putInt(54 + rowSize * h).putInt(0).putInt(54)
                        .putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0)
                        .putInt(rowSize * h).putInt(2835).putInt(2835).putInt(0).putInt(0);
                out.write(head.array());
                int[] pixels = new int[w];
                byte[] row = new byte[rowSize];
                for (int y = h - 1; y >= 0; y--) {
                    bitmap.getPixels(pixels, 0, w, 0, y, w, 1);
                    for (int x = 0; x < w; x++) {
                        row[x * 3] = (byte) pixels[x];
                        row[x * 3 + 1] = (byte) (pixels[x] >> 8);
                        row[x * 3 + 2] = (byte) (pixels[x] >> 16);
                    }
                    out.write(row);
                }
            } else {
                Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                        : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
                if (!bitmap.compress(format, 100, out)) {
                    return null;
                }
            }
            return target;
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
