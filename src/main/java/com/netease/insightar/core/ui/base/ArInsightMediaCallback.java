package com.netease.insightar.core.ui.base;

import com.netease.insightar.callback.OnArInsightCaptureFileSavedCallback;
import com.netease.insightar.callback.OnArInsightRecordCallback;

/**
 * 芯象的媒体回调
 */
public interface ArInsightMediaCallback extends OnArInsightRecordCallback, OnArInsightCaptureFileSavedCallback {

    /**
     * 预览size变化回调
     *
     * @param width  宽
     * @param height 高
     */
    void onPreviewSizeChanged(int width, int height);

}
