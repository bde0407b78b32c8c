// Stand-in for the InsightAR SDK's callbacks from the renderer to the view that hosts it.
package com.netease.insightar.core.engine.listener;

import android.view.View;

public interface ArViewCallbacks {
    boolean isCloudMode();

    void onViewCreated(View view);

    void onViewDestroy(View view);
}
