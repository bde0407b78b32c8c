/*
 * Immutable pairing of a grabbed frame bitmap with a return code from Data.VideoInfoError.
 */
package com.alipay.xmedia.editor.common;

import android.graphics.Bitmap;

/**
 * 获取指定时间点帧信息结果
 */
public class VideoFrameResult {
    /**
     * 获取的视频帧结果
     */
    public final Bitmap bitmap;
    /**
     * 错误码
     */
    public final int retCode;

    private VideoFrameResult(Bitmap bitmap, int retCode) {
        this.bitmap = bitmap;
        this.retCode = retCode;
    }

    public static VideoFrameResult create(Bitmap bitmap, int reCode) {
        return new VideoFrameResult(bitmap,reCode);
    }
    
    public static VideoFrameResult createErrorResult(int retCode) {
        return new VideoFrameResult(null, retCode);
    }

    public boolean hasNoBitmap() {
        return null == bitmap;
    }

    /**
     * A code of 0 or more counts as success, so SUCCESS passes and GET_FRAME (-501) fails. create
     * accepts a null bitmap with code 0, so check hasNoBitmap as well.
     */
    public boolean success() {
        return retCode >= 0;
    }

}
