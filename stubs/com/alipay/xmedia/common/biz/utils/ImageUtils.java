// Stand-in for the xmedia SDK's ImageUtils: the factor that fits an image into a target size
// keeping its aspect ratio (a target side of 0 leaves that side free).
package com.alipay.xmedia.common.biz.utils;

public class ImageUtils {
    public static float getScale(int targetWidth, int targetHeight, int width, int height) {
        if (width <= 0 || height <= 0) {
            return 1.0f;
        }
        if (targetWidth <= 0) {
            return (float) targetHeight / height;
        }
        if (targetHeight <= 0) {
            return (float) targetWidth / width;
        }
        return Math.min((float) targetWidth / width, (float) targetHeight / height);
    }
}
