// Stand-in for the InsightAR SDK's listener of the renderer's state: current picture, log switch, render errors.
package com.netease.insightar.core.engine.listener;

import android.graphics.Bitmap;

public interface ArLifecycleListener {
    Bitmap getCurrentImage();

    void onLogSwitchChanged(boolean enabled);

    void onRenderException(int errorCode);
}
