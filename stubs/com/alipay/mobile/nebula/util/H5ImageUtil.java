// Stand-in for the H5 container's image helper: decodes base64 (or data-URL) image data.
package com.alipay.mobile.nebula.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class H5ImageUtil {

    public static Bitmap base64ToBitmap(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        int comma = data.indexOf(',');
        String body = data.startsWith("data:") && comma >= 0 ? data.substring(comma + 1) : data;
        try {
            byte[] bytes = Base64.decode(body, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
