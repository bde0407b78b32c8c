// Stand-in for the InsightAR SDK's lifecycle of a context (activity) that shows AR content.
package com.netease.insightar.core.engine.lifecycle;

import android.content.Context;

public interface ContextLifecycleListener {
    void onContextBind(Context context);

    void onContextBind(Context context, boolean offline);

    void onContextStart(Context context, boolean recovery);

    void onContextResume(Context context);

    void onContextPause();

    void onContextStop(Context context);

    void onContextDestroy(Context context);
}
