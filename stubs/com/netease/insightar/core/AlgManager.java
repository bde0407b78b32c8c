// Stand-in for the InsightAR SDK's tracking algorithm (a native library). No native library is
// loaded here: nothing is recognised or tracked, and the library counts as not loaded.
package com.netease.insightar.core;

import android.content.Context;

import com.netease.insightar.ar.Image;
import com.netease.insightar.base.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class AlgManager extends BaseAlgManager {
    private static final String TAG = "AlgManager";
    private static final int STATE_UNINITIALIZED = 0;

    public String libPath = "libinsightar.so";
    public int libVersion;

    private final ArDataManager dataManager;
    private final List<RenderCallback> renderCallbacks = new ArrayList<>();
    private String algPath;
    private boolean cloudRecognition;
    private boolean recognizing;

    public AlgManager(ArDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void onContextBind(Context context, boolean offline) {
    }

    public void onContextStart(Context context, boolean recovery) {
    }

    public void onContextResume(Context context) {
        recognizing = true;
    }

    public void onContextPause() {
        recognizing = false;
    }

    public boolean isLibLoaded() {
        return false;
    }

    public int getLibVersion() {
        return libVersion;
    }

    /** The algorithm folder in use, checked again by the resource checker. */
    public String getAlgResource() {
        return algPath;
    }

    public void loadAlgorithm(Context context, String path, boolean reload) {
        Logger2.debug(TAG, "loadAlgorithm (no native library): " + path);
        algPath = path;
    }

    public void loadAlgorithm(Context context, String path, String showDataJson, boolean reload) {
        loadAlgorithm(context, path, reload);
    }

    public void switchAlgorithm(String configPath, String resourcePath) {
        algPath = configPath;
    }

    public float[] transformPoint(float x, float y, float scaleX, float scaleY) {
        return new float[]{x * scaleX, y * scaleY};
    }

    public void onOutTime(int viewId) {
        recognizing = false;
    }

    public void onArEvent(int viewId, String payload) {
    }

    public void removeRenderCallback(RenderCallback callback) {
        renderCallbacks.remove(callback);
    }

    public void clear() {
        algPath = null;
    }

    /** No camera frame is taken without the native library. */
    public Image getImage() {
        return null;
    }

    public int getAlgState() {
        return STATE_UNINITIALIZED;
    }

    public int[] getAlgSize() {
        return new int[]{0, 0};
    }

    public void startCloudRecognition() {
        cloudRecognition = true;
    }

    public void stopCloudRecognition() {
        cloudRecognition = false;
    }

    public void resumeRecognition() {
        recognizing = true;
    }

    public void stopRecognition() {
        recognizing = false;
    }
}
