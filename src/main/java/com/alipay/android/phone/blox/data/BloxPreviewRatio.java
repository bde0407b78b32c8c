/*
 * Pairs a requested preview aspect ratio with a listener that receives the resulting preview
 * rectangle or an error.
 */
package com.alipay.android.phone.blox.data;

public class BloxPreviewRatio {
    public float previewRatio;
    public BloxPreviewRatio.PreviewRectListener previewRectListener;

    public BloxPreviewRatio(float previewRatio, BloxPreviewRatio.PreviewRectListener listener) {
        this.previewRatio = previewRatio;
        this.previewRectListener = listener;
    }

    public BloxPreviewRatio() {
        // -1 marks that no ratio was given; the listener is left null.
        this.previewRatio = -1f;
    }

    public interface PreviewRectListener {
        /**
         * 预览区域被设置
         * @param x
         * @param y
         * @param w
         * @param h
         */
        void onPreviewRectSet(int x, int y, int w, int h);

        /**
         * 预览区域设置发生错误
         * @param code 错误码
         * @param msg 错误信息
         */
        void onPreviewRatioSetError(int code, String msg);
    }
}
