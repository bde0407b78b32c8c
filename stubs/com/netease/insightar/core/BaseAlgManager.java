// Stand-in for the InsightAR SDK's algorithm manager base: the callback type of render frames.
package com.netease.insightar.core;

public abstract class BaseAlgManager {
    public interface RenderCallback {
        void onRenderFrame(int viewId);
    }
}
