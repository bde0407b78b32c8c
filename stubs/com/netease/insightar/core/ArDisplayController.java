// Stand-in for the InsightAR SDK's renderer (a native 3D engine). Nothing is drawn here: the view it
// hands to NEArView is a plain black one, scripts and scenes are only noted, recording answers with
// an error, and there is no picture to capture.
package com.netease.insightar.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.netease.insightar.ar.InsightARResult;
import com.netease.insightar.ar.callback.OnInsightArRecordInnerCallback;
import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.callback.OnArInsightRecordCallback;
import com.netease.insightar.callback.OnArInsightResultListener;
import com.netease.insightar.core.engine.cloud.ArCodeInfo;
import com.netease.insightar.core.engine.listener.ArLifecycleListener;
import com.netease.insightar.core.engine.listener.ArViewCallbacks;
import com.netease.insightar.entity.ArInsightAlgResult;
import com.netease.insightar.entity.ArInsightRecorderParam;
import com.netease.insightar.entity.ArInsightRenderResult;
import com.netease.insightar.entity.ArShowData;
import com.netease.insightar.entity.message.IAr3dEventMessage;

import java.util.ArrayList;
import java.util.List;

public class ArDisplayController implements OnArInsightResultListener, ArLifecycleListener {
    private static final String TAG = "ArDisplayController";
    private static final String RENDERER_UNAVAILABLE = "ar renderer unavailable";

    /** The view whose messages the renderer handles now (hash code of its context). */
    public int currentViewId;

    private final ArDataManager dataManager;
    private final List<OnArInsightRecordCallback> recordCallbacks = new ArrayList<>();
    private final List<OnInsightArRecordInnerCallback> recordInnerCallbacks = new ArrayList<>();
    private final List<BaseAlgManager.RenderCallback> renderCallbacks = new ArrayList<>();
    private final List<String> modelPaths = new ArrayList<>();
    private ArViewCallbacks viewCallbacks;
    private View engineView;
    private String scenePath;

    public ArDisplayController(ArDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public ArDisplayController(ArDataManager dataManager, Context context) {
        this(dataManager);
    }

    public void setViewCallbacks(ArViewCallbacks viewCallbacks) {
        this.viewCallbacks = viewCallbacks;
    }

    // Per view (NEArView)

    public void create(Context context, boolean cloudMode) {
        currentViewId = context.hashCode();
        engineView = new View(context);
        engineView.setBackgroundColor(Color.BLACK);
        if (viewCallbacks != null) {
            viewCallbacks.onViewCreated(engineView);
        }
    }

    public void start(Context context) {
        currentViewId = context.hashCode();
    }

    public void resume(Context context, boolean cloudMode) {
        currentViewId = context.hashCode();
    }

    public void show(Context context, ArShowData showData, boolean cloudMode) {
        loadScene(showData.getScenePath());
    }

    public void pause(Context context) {
    }

    public void stop(Context context) {
    }

    public void destroy(Context context) {
        if (viewCallbacks != null && engineView != null) {
            viewCallbacks.onViewDestroy(engineView);
        }
        engineView = null;
        scenePath = null;
    }

    public void clearScene() {
        clear();
    }

    public Bitmap getArBitmap() {
        return null;
    }

    public void setRecordingCounterVisibility(int visibility) {
    }

    // Renderer of the data manager

    public void onContextBind(Context context, boolean offline) {
        currentViewId = context.hashCode();
    }

    public void onContextStart(Context context, boolean recovery) {
        currentViewId = context.hashCode();
    }

    public void onContextResume(Context context) {
        currentViewId = context.hashCode();
    }

    public void onContextPause() {
    }

    public void onContextDestroy() {
        scenePath = null;
    }

    /** Nothing is rendered here, so no render cache is kept. */
    public static void clearRenderCache() {
    }

    public int getLibVersion() {
        return 0;
    }

    public String getDynamicAppKey(String appKey) {
        return appKey;
    }

    public void loadScene(String path) {
        Logger2.debug(TAG, "scene not drawn: " + path);
        scenePath = path;
    }

    public void loadLocalScene(String path) {
        loadScene(path);
    }

    public void addModelPath(String path) {
        modelPaths.add(path);
    }

    public void executeScript(String script) {
        executeScript(script, false);
    }

    public void executeScript(String script, boolean topPriority) {
        Logger2.debug(TAG, "script not run (no renderer): " + script);
    }

    public void clear() {
        scenePath = null;
        modelPaths.clear();
    }

    public void pause() {
    }

    public void switchCamera() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onTouchEvent(MotionEvent event) {
    }

    public void onOutTime() {
    }

    public void onArEvent(int viewId, String payload) {
    }

    public void setDisplayEnabled(boolean enabled) {
    }

    public void setDisplayState(boolean displayState, int distanceState) {
    }

    public void setRenderIds(int[] ids) {
    }

    public void updateTracking(int viewId, int algLabel, int[] imuCameraMatrix, float x, float y, float scale) {
    }

    public void updateMarkerTracking(String id, int eventState, float[] position, float[] quaternion, float[] offsetPosition) {
    }

    public void clearMarkerTracking(String id, int eventState, float[] position, float[] quaternion, float[] offsetPosition) {
    }

    public void onMarkerRecognized(String appKey) {
    }

    public void setCurrentArCode(String arCode) {
    }

    public void onArCodeResult(String id, String scanContent, int errCode, String errMsg) {
    }

    public void sendArCodeInfo(ArCodeInfo info) {
    }

    public void sendContentInfo(String key, String info) {
    }

    public void addRenderCallback(BaseAlgManager.RenderCallback callback) {
        renderCallbacks.add(callback);
    }

    public void removeRenderCallback(BaseAlgManager.RenderCallback callback) {
        renderCallbacks.remove(callback);
    }

    // Recording: there is no rendered picture to record.

    public void addRecordCallback(OnArInsightRecordCallback callback) {
        recordCallbacks.add(callback);
    }

    public void removeRecordCallback(OnArInsightRecordCallback callback) {
        recordCallbacks.remove(callback);
    }

    public void addRecordInnerCallback(OnInsightArRecordInnerCallback callback) {
        recordInnerCallbacks.add(callback);
    }

    public void removeRecordInnerCallback(OnInsightArRecordInnerCallback callback) {
        recordInnerCallbacks.remove(callback);
    }

    public void startRecord(ArInsightRecorderParam param) {
        for (OnInsightArRecordInnerCallback callback : new ArrayList<>(recordInnerCallbacks)) {
            callback.onInnerRecordError(RENDERER_UNAVAILABLE);
        }
        for (OnArInsightRecordCallback callback : new ArrayList<>(recordCallbacks)) {
            callback.onRecordError(RENDERER_UNAVAILABLE);
        }
    }

    public void stopRecord() {
    }

    public void setRecordState(int state) {
    }

    public void sendRecordResult(InsightARResult result, String appKey, String version, String saveFile, String secret) {
    }

    // Listeners of the data manager

    @Override
    public void onArEngineResult(ArInsightAlgResult result) {
    }

    @Override
    public void onArRenderResult(ArInsightRenderResult result) {
    }

    @Override
    public void on3dEventMessage(IAr3dEventMessage message) {
    }

    @Override
    public Bitmap getCurrentImage() {
        return null;
    }

    @Override
    public void onLogSwitchChanged(boolean enabled) {
    }

    @Override
    public void onRenderException(int errorCode) {
    }
}
