// Stand-in for the InsightAR SDK's helpers: a random request token, and a share image made of the
// scene screenshot with the content's logo drawn in its lower right corner.
package com.netease.insightar.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.UUID;

public final class CommonUtil {
    private CommonUtil() {
    }

    public static String generateToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @param imageFormat 0 keeps the screenshot's own size, any other value makes it square
     */
    public static Bitmap composeShareImage(Context context, int imageFormat, Bitmap screenshot, Bitmap logo) {
        if (screenshot == null) {
            return null;
        }
        int width = screenshot.getWidth();
        int height = imageFormat == 0 ? screenshot.getHeight() : Math.min(width, screenshot.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(screenshot, 0, 0, null);
        if (logo != null) {
            canvas.drawBitmap(logo, width - logo.getWidth(), height - logo.getHeight(), null);
        }
        return result;
    }
}
