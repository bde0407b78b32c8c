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
}
