// Stand-in for the mPaaS multimedia SDK's ImageUtils: checks a bitmap is usable and decodes an
// image file (the SDK's own Falcon decoder is not here; Android's decoder is used).
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {
    public static boolean checkBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static Bitmap decodeBitmapByFalcon(File file) {
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
