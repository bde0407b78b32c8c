/*
 * Encodes a bitmap as a Base64 JPEG string and chooses the compression from the source byte length
 * that the caller passes in. Also reports whether the device runs API level 29 or later, or an API
 * 28 preview build.
 */
package com.beldanex.fans.biz.photo.avatar.common;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;

import com.alipay.android.phone.mobilecommon.multimedia.utils.FalconImageProxy;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.io.ByteArrayOutputStream;

public class Utils {
	private static final String TAG = "EditAvatarActivity";

    /**
     * 102400 bytes; a sourceLength of exactly 102400 still takes the uncompressed path, while
     * 102401 goes to FalconImageProxy.
     */
    private static final int sMinCompressSize = 100 * 1024;
    private static final boolean getQstate = android.os.Build.VERSION.SDK_INT > 28 || (android.os.Build.VERSION.SDK_INT == 28 && android.os.Build.VERSION.PREVIEW_SDK_INT > 0);

	public static String base64(Bitmap bitmapSource, long sourceLength) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        if (sourceLength <= sMinCompressSize) { // small image: no compression, just encode at full JPEG quality
            LoggerFactory.getTraceLogger().debug(TAG, "小图片，不压缩");
            bitmapSource.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return Base64.encodeToString(out.toByteArray(), Constants.BMPBUFFER);
        }
        try {
            return Base64.encodeToString(FalconImageProxy.CompressImageBitmapDefaultNoChange(bitmapSource, Constants.BMPBUFFER), Constants.BMPBUFFER);
        } catch (Throwable exp) {
            LoggerFactory.getTraceLogger().warn(TAG, exp);
        }
        LoggerFactory.getTraceLogger().error(TAG, "调用CompressImageBitmapDefaultNoChange接口出现异常，做降级处理（定Q压缩）");
        bitmapSource.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Constants.BMPBUFFER);
	}

    public static boolean isDoAndroidQ() {
        return getQstate;
    }
}
