/*
 * Hosts the AR engine's rendering view in a FrameLayout and maps the host Activity's lifecycle
 * calls onto ArDataManager and ArDisplayController. The display controller reports engine views
 * through onViewCreated and onViewDestroy, which attach or drop the child view and replay pending
 * data. show always stores the data but sends it to the engine only while the view is not hidden;
 * resume sends it again when it has not reached the engine since the last engine view went away.
 * Engine results and 3D events go to one registered listener, and photo capture runs as a
 * CaptureTask on a background executor.
 */
package com.netease.insightar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.netease.insightar.ar.InsightARMessage;
import com.netease.insightar.ar.callback.OnInsightArRecordInnerCallback;
import com.netease.insightar.base.util.ActivityHelper;
import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.base.util.thread.BackgroundExecutor;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.ArDataManager;
import com.netease.insightar.core.ArDisplayController;
import com.netease.insightar.core.engine.listener.ArViewCallbacks;
import com.netease.insightar.callback.OnArInsightCaptureFileSavedCallback;
import com.netease.insightar.callback.OnArInsightRecordCallback;
import com.netease.insightar.callback.OnArInsightResultListener;
import com.netease.insightar.entity.ArInsightAlgResult;
import com.netease.insightar.entity.ArInsightRecorderParam;
import com.netease.insightar.entity.ArInsightRenderResult;
import com.netease.insightar.entity.ArShowData;
import com.netease.insightar.entity.message.IAr3dEventMessage;
import com.netease.insightar.exception.ArResourceNotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class NEArView extends FrameLayout implements ArViewCallbacks
        , OnArInsightResultListener
        , OnInsightArRecordInnerCallback {
    private static final String TAG = NEArView.class.getSimpleName();

    /**
     * Obtained from ArDataManager.getInstance() in init; every engine, recording and listener call
     * passes through it.
     */
    private ArDataManager dataManager;
    /**
     * Built around dataManager in init and given this view as its view callbacks, so it reports
     * engine views back through onViewCreated and onViewDestroy.
     */
    private ArDisplayController displayController;
    /**
     * A single slot: registering replaces any earlier listener, and unregistering clears it
     * whatever listener is passed.
     */
    private OnArInsightResultListener resultListener;

    /**
     * Last data passed to show; showPendingData, resume and doArReload replay it, and release or
     * doArClearScene clear it.
     */
    private ArShowData showData;
    /**
     * Set only when both this view and the show call are in cloud mode; a non-cloud view always
     * clears it in show.
     */
    private ArShowData cloudShowData;

    /**
     * Copied from the hasPermission argument of create and used as the mode for every engine call
     * afterwards.
     */
    private boolean cloudMode;
    /**
     * Set by destroy and onBackPressed; create clears it again.
     */
    private boolean destroyed;
    /**
     * True once data has reached the engine since the last engine view was destroyed; resume
     * re-shows showData while it is false.
     */
    private boolean dataShown;
    /**
     * Starts true in init, becomes false on resume or when the view turns VISIBLE; while true,
     * show stores data without sending it.
     */
    private boolean hidden;

    /**
     * When false, the recording start, finish and error callbacks leave the counter overlay alone.
     */
    private boolean showRecordCounter = true;

    /**
     * Ar View SDK入口View
     * 使用时调用 {@link #registerArInsightResultListener(OnArInsightResultListener)} 方法注册获取结果回调
     * <p>
     * 录制结果回调可以使用 {@link #registerArRecordListener} 注册录制结果回调
     *
     * </p>
     * @param context 通常情况下，请使用Activity实例做为context传入
     */
    public NEArView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Ar View SDK入口View
     * 使用时调用 {@link #registerArInsightResultListener(OnArInsightResultListener)} 方法注册获取结果回调
     * <p>
     * 录制结果回调可以使用 {@link #registerArRecordListener} 注册录制结果回调
     *
     * </p>
     * @param context 通常情况下，请使用Activity实例做为context传入
     */
    public NEArView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Ar View SDK入口View
     * 使用时调用 {@link #registerArInsightResultListener(OnArInsightResultListener)} 方法注册获取结果回调
     * <p>
     * 录制结果回调可以使用 {@link #registerArRecordListener} 注册录制结果回调
     *
     * </p>
     * @param context 通常情况下，请使用Activity实例做为context传入
     */
    public NEArView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void keepScreenOn() {
        // Only an Activity context has a window whose flags can be set; other contexts are skipped.
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The engine's rendering child, or null when none is attached; every doArStartRecord overload
     * does nothing while it is null.
     */
    private View arView;

    /**
     * Shared by every constructor; hidden starts true so any show before resume or visibility is
     * only stored, and dataShown false lets resume send it later.
     */
    private void init(Context context) {
        dataManager = ArDataManager.getInstance();
        displayController = new ArDisplayController(dataManager);
        displayController.setViewCallbacks(this);

        dataShown = false;
        hidden = true;

        keepScreenOn();
    }

    private void attachArView(View arView) {
        this.arView = arView;
        addView(arView);
    }

    /**
     * The task saves and reports on a background thread and posts its result back through this
     * view.
     */
    private void captureToFile(File file, OnArInsightCaptureFileSavedCallback listener) {
        BackgroundExecutor.execute(new CaptureTask(this, listener, file));
    }

    private void registerModelPath(String modelPath) {
        dataManager.addModelPath(modelPath);
    }

    private void clearShowData() {
        showData = null;
        cloudShowData = null;
    }

    /**
     * Same Activity check as keepScreenOn.
     */
    private void clearKeepScreenOn() {
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Runtime permission checks apply only from API 23; below it 0 is returned. Returns 1 if
     * either camera or audio recording permission is missing, otherwise 0; for example, camera
     * granted but audio denied on API 30 gives 1.
     */
    @Deprecated
    public static int checkPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return 0;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return 1;
        }

        return 0;
    }

    /**
     * Sets destroyed first so calls arriving during or after teardown return early, drops stored
     * data and the screen-on flag, detaches the engine view, then tells the data manager before
     * the display controller.
     */
    private void release() {
        destroyed = true;
        clearShowData();
        clearKeepScreenOn();
        if (null != arView) {
            removeView(arView);
            arView = null;
        }

        dataManager.clearRecordInnerCallback(this);
        dataManager.onContextDestroy(getContext());
        displayController.destroy(getContext());
    }

    /**
     * Replays stored data once an engine view exists. In cloud mode only cloudShowData is used, so
     * if the last show was non-cloud (cloudShowData null) nothing is replayed even though showData
     * is set.
     */
    private void showPendingData() {
        if (null == showData) {
            return;
        }

        ArShowData tmpData = cloudMode ? cloudShowData : showData;

        if (null == tmpData) {
            return;
        }

        show(tmpData, cloudMode);
    }

    /**
     * 初始化引擎
     * @param hasPermission 是否有必需的权限（摄像头、录音权限）
     */
    public void create(boolean hasPermission) {
        // Clears destroyed, so a view that was destroyed can be created again; the record inner
        // callback set here is removed again in release.
        Context context = getContext();
        Logger2.info(TAG, "onCreate: " + hasPermission + " context: " + context);

        this.cloudMode = hasPermission;
        destroyed = false;

        dataManager.onContextBind(getContext(), cloudMode);
        displayController.create(getContext(), cloudMode);
        dataManager.setRecordInnerCallback(this);
    }

    /**
     * 释放引擎资源
     */
    public void destroy() {
        Logger2.info(TAG, "onDestroy");
        release();
    }

    /**
     * 加载ar模型
     * @param name 模型名
     * @param path 模型路径
     */
    public void doArAddModel(String name, String path) {
        // The model path is registered before the load script runs; name is placed as-is between
        // double quotes in the g_LoadModel call.
        if (destroyed || TextUtils.isEmpty(name) || TextUtils.isEmpty(path)) {
            return;
        }

        Logger2.debug(TAG, "doArAddModel: " + name + " " + path);

        registerModelPath(path);
        doArExecuteScript("g_LoadModel(\"" + name + "\")", false);
    }

    /**
     * 清空场景数据
     */
    public void doArClearScene() {
        if (destroyed) {
            return;
        }

        // With nothing stored there is nothing to clear, so a second clear in a row only logs a
        // warning.
        if (null == showData) {
            Logger2.warn(TAG, "current have not ar data to show");
            return;
        }

        showData = null;
        cloudShowData = null;

        dataManager.clearContextData(getContext());
        displayController.clearScene();
    }

    /**
     * 向ar引擎发送指令
     * @param cmd 指令
     */
    public void doArExecuteScript(String cmd, boolean sync) {
        // The sync flag goes unchanged to the data manager.
        if (destroyed) {
            return;
        }
        dataManager.executeScriptWithFlag(cmd, sync);
    }

    /**
     * 重新加载当前AR内容
     */
    public void doArReload() {
        if (destroyed) {
            return;
        }
        // Reloads using the same choice as showPendingData: cloudShowData in cloud mode, which may
        // be null, otherwise showData.
        dataManager.reloadArData(getContext(), cloudMode, cloudMode ? cloudShowData : showData);
    }

    /**
     * 展示AR数据
     * @param code 数据标识
     * @param dataPath ar数据路径
     * @param isCloud 是否为云模式数据
     * @throws ArResourceNotFoundException 数据不包含最基本的 ar 资源
     */
    public void doArShowView(String code, String dataPath, boolean isCloud) throws ArResourceNotFoundException {
        // generate may throw before any state changes; the destroyed check happens later inside
        // show.
        ArShowData initData = ArShowData.generate(code, dataPath, isCloud);
        show(initData, isCloud);
    }

    /**
     * 开始录制
     */
    public void doArStartRecord() {
        // Recording needs an attached engine view; without one the call does nothing and no
        // callback fires.
        if (null == arView) {
            return;
        }

        try {
            String videoFilePath = FileUtils2.createVideoFilePath();
            ArInsightRecorderParam param = new ArInsightRecorderParam.Builder()
                    .setVideoSavedPath(videoFilePath)
                    .build();
            dataManager.startRecord(param);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始录制
     * @param param 录制参数配置
     */
    public void doArStartRecord(ArInsightRecorderParam param) {
        if (null == arView) {
            return;
        }
        dataManager.startRecord(param);
    }

    /**
     * 开始录制
     * @param videoFilePath 视频文件地址
     */
    public void doArStartRecord(String videoFilePath) {
        if (null == arView) {
            return;
        }
        ArInsightRecorderParam param = new ArInsightRecorderParam.Builder()
                .setVideoSavedPath(videoFilePath)
                .build();
        dataManager.startRecord(param);
    }

    /**
     * 结束录制，录制完成后 listener 将会收到相应的回调
     */
    public void doArStopRecord() {
        // Unlike the start overloads, stopping does not check for an attached view.
        dataManager.stopRecord();
    }

    /**
     * 结束录制，录制完成后 listener 将会收到相应的回调
     */
    public void doArStopRecord(Context context) {
        dataManager.stopRecord();
    }

    /**
     * 截图
     * @param listener 截图结果回调
     */
    public void doArTakePhoto(final OnArInsightCaptureFileSavedCallback listener) {
        // A null listener throws NullPointerException at once, before any file work.
        Objects.requireNonNull(listener, "take photo must impl listener");
        String defaultDataDirPath = ArConfig.getInstance().getDataDirPath();
        if (!FileUtils2.exists(defaultDataDirPath)) {
            FileUtils2.makeDirs(defaultDataDirPath);
        }

        // Names come from the current time in milliseconds, so two captures in the same
        // millisecond target the same file.
        String fileName = "Insight_AR_" + System.currentTimeMillis() + ".jpg";
        File file = new File(defaultDataDirPath, fileName);
        captureToFile(file, listener);
    }

    /**
     * 截图
     * @param outputFilePath 输出文件路径
     * @param listener 截图结果回调
     */
    public void doArTakePhoto(final String outputFilePath, final OnArInsightCaptureFileSavedCallback listener) {
        // Errors found here are reported to the listener synchronously on the caller's thread, not
        // posted.
        Objects.requireNonNull(listener, "take photo must impl listener");

        if (TextUtils.isEmpty(outputFilePath)) {
            listener.onCaptureError("output file path is null");
            return;
        }

        // Unlike the other overload, the target must already exist; neither file nor directory is
        // created here.
        if (!FileUtils2.exists(outputFilePath)) {
            listener.onCaptureError("output file is not exist");
            return;
        }

        captureToFile(new File(outputFilePath), listener);
    }

    /**
     * 切换前后摄像头
     */
    public void doSwitchArCamera() {
        if (destroyed) {
            return;
        }

        dataManager.switchCamera();
    }

    /**
     * 获取当前AR内容截图，请确保当前调用时机存在渲染图像
     * @return 渲染截图，若当前无图像渲染，则为 null
     */
    public Bitmap getArBitmap() {
        // May return null when nothing is rendered; CaptureTask calls it from a background thread
        // and treats null as a failed capture.
        return displayController.getArBitmap();
    }

    public ArShowData getCurrentShowData() {
        return showData;
    }

    /**
     * 自定义录制
     * 调用后, SDK内部将不会再弹出录制计时浮窗
     */
    public void hideDefaultRecordingCounter() {
        showRecordCounter = false;
    }

    @Override
    public boolean isCloudMode() {
        return cloudMode;
    }

    @Override
    public void on3dEventMessage(IAr3dEventMessage message) {
        // Inner engine types stop here and reach neither the recording logic nor the registered
        // listener.
        int type = message.type();
        // ar 引擎内部保留类型，不暴露给外部
        if (InsightARMessage.isInnerType(type)) {
            return;
        }

        // 引擎请求开始录制
        if (type == 112) {
            // The engine is told the chosen video path before recording starts, so both use the
            // same file; doArStartRecord still does nothing if no engine view is attached.
            try {
                String videoFilePath = FileUtils2.createVideoFilePath();
                doArExecuteScript("g_GetSavedVideoPath(\"" + videoFilePath + "\")", false);
                doArStartRecord(videoFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 引擎请求结束录制
        if (type == 113) {
            doArStopRecord();
        }
        // Start and stop requests are still forwarded to the registered listener after being
        // handled here.
        if (resultListener != null) {
            resultListener.on3dEventMessage(message);
        }
    }

    @Override
    public void onArEngineResult(ArInsightAlgResult result) {
        if (resultListener != null) {
            resultListener.onArEngineResult(result);
        }
    }

    @Override
    public void onArRenderResult(ArInsightRenderResult result) {
        if (resultListener != null) {
            resultListener.onArRenderResult(result);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 如果引擎核心库未加载出来
        if (!dataManager.isLibLoaded()) {
            Logger2.warn("NEArView", "NEArView onAttachedToWindow() library is not loaded yet");
        }
    }

    /**
     * 当一个显示AR结果的Activity需要退出时，调用这个函数
     */
    public void onBackPressed() {
        // Performs the same teardown as destroy.
        Logger2.info(TAG, "onBackPressed");
        release();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait triggers a pause then resume, which clears hidden
        // and, if dataShown is false, sends the stored data again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger2.info(TAG, "onConfigurationChanged： SCREEN_ORIENTATION_LANDSCAPE");
        } else {
            Logger2.info(TAG, "onConfigurationChanged： SCREEN_ORIENTATION_PORTRAIT");
            pause();
            resume();
        }
    }

    @Override
    public void onInnerRecordError(String error) {
        if (showRecordCounter) {
            displayController.setRecordingCounterVisibility(GONE);
        }
    }

    @Override
    public void onInnerRecordFinish(String path, Bitmap result) {
        // Asks the media scanner to index the recorded video so it shows up in gallery apps.
        if (null != getContext()) {
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }

        if (showRecordCounter) {
            displayController.setRecordingCounterVisibility(GONE);
        }
    }

    @Override
    public void onInnerRecordStart() {
        if (showRecordCounter) {
            displayController.setRecordingCounterVisibility(VISIBLE);
        }
    }

    /**
     * Activity requestPermission 回调
     *
     * @param hasPermission 是否有必需的权限（摄像头、录音权限）
     */
    public void onRequestPermissionsResult(boolean hasPermission) {
        Logger2.info(TAG, "onRequestPermissionsResult: " + hasPermission);
        create(hasPermission);
    }

    @Override
    public void onViewCreated(View view) {
        // A different earlier engine view is removed first, so only one is attached at a time.
        if (null != arView && arView != view) {
            removeView(arView);
        }
        // Same Activity check as keepScreenOn.
        if (getContext() instanceof Activity) {
            ActivityHelper.setup((Activity) getContext());
        }

        attachArView(view);
        // Data stored before the engine view existed is sent now.
        showPendingData();
    }

    @Override
    public void onViewDestroy(View view) {
        Logger2.debug(TAG, "onViewDestroy: " + view + " oriView: " + arView);
        // Cleared for any destroyed view, even one not attached here, so the next resume sends
        // stored data again.
        dataShown = false;
        if (arView != null && arView == view) {
            Logger2.debug(TAG, "onViewDestroy->> remove view");
            removeView(view);
            arView = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Also called when an ancestor's visibility changes, so hidden follows the whole chain,
        // not just this view.
        hidden = (visibility != VISIBLE);
    }

    /**
     * 当一个显示AR结果的Activity进入后台时，调用这个函数
     */
    public void pause() {
        Logger2.info(TAG, "onPause");
        // Setting hidden before pausing makes later show calls store data only, until resume.
        hidden = true;

        dataManager.onContextPause();
        displayController.pause(getContext());
    }

    /**
     * 注册AR结果监听，显示AR内容时（onViewCreated）调用，停止显示AR内容是（onViewDestroy）需要调用反注册接口
     * @param resultListener 监听接口
     * @see #unregisterArInsightResultListener(OnArInsightResultListener)
     */
    public void registerArInsightResultListener(OnArInsightResultListener resultListener) {
        this.resultListener = resultListener;
        // Registers this view with the data manager and forwards results to the supplied listener
        // instead of registering it directly.
        dataManager.addResultListener(this);
    }

    /**
     * 注册AR录制监听，显示AR内容时（onViewCreated）调用，停止显示AR内容是（onViewDestroy）需要调用反注册接口
     * @param recordListener 监听接口
     * @see #unRegisterArRecordListener
     */
    public void registerArRecordListener(OnArInsightRecordCallback recordListener) {
        dataManager.setRecordCallback(recordListener);
    }

    /**
     * 当一个显示AR结果的Activity从后台回到前台时，调用这个函数
     */
    public void resume() {
        hidden = false;
        Logger2.info(TAG, "onResume");

        // The engine context and display resume before stored data is sent, so show reaches a
        // running engine.
        dataManager.onContextResume(getContext());
        displayController.resume(getContext(), cloudMode);
        if (null != showData && !dataShown) {
            // Cloud mode is kept only when the stored data came from a cloud show; for example, in
            // cloud mode after show(d, false), showData is d but cloudShowData is not, so d is
            // resent as non-cloud.
            show(showData, cloudMode && showData == cloudShowData);
        }
    }

    /**
     * 在当前场景展示AR内容
     * @param showData 要展示的数据
     * @param cloudMode 当前SDK是否为云模式
     */
    public void show(ArShowData showData, boolean cloudMode) {
        if (destroyed) {
            return;
        }

        // Three cases: a non-cloud view keeps d and clears cloud data; a cloud view with a cloud
        // show keeps d in both fields; a cloud view with a non-cloud show updates only showData
        // and keeps the earlier cloud data.
        if (!this.cloudMode) {
            this.showData = showData;
            this.cloudShowData = null;
        }
        if (this.cloudMode && cloudMode) {
            this.cloudShowData = showData;
            this.showData = showData;
        }
        if (this.cloudMode && !cloudMode) {
            this.showData = showData;
        }

        if (hidden) {
            return;
        }

        // Marked shown only when data actually reaches the engine, so resume re-shows it otherwise.
        dataShown = true;
        dataManager.showArData(getContext(), showData, cloudMode);
        displayController.show(getContext(), showData, cloudMode);
    }

    /**
     * 当一个显示AR结果的Activity启动并且对用户可见时，调用这个函数
     */
    public void start() {
        Logger2.info(TAG, "onStart");
        // The display controller's view callbacks are set again and it is registered for results
        // and insight events here; stop removes both listeners, so start and stop must be paired.
        displayController.setViewCallbacks(this);
        dataManager.addResultListener(displayController);
        dataManager.addInsightListener(displayController);
        dataManager.onContextStart(getContext(), cloudMode);
        displayController.start(getContext());
    }

    /**
     * 当一个显示AR结果的Activity不再对用户可见时，调用这个函数
     */
    public void stop() {
        Logger2.info(TAG, "onStop");

        // Reverses start: the engine context stops before the display controller is unregistered
        // and stopped.
        dataManager.onContextStop(getContext());
        dataManager.removeResultListener(displayController);
        dataManager.removeInsightListener(displayController);
        displayController.stop(getContext());
    }

    /**
     * 注销AR录制监听
     * @param recordListener 监听接口
     * @see #registerArRecordListener
     */
    public void unRegisterArRecordListener(OnArInsightRecordCallback recordListener) {
        dataManager.clearRecordCallback(recordListener);
    }

    /**
     * 取消注册AR结果监听，停止显示AR内容时（onViewDestroy）需要调用
     * @param resultListener 监听接口
     * @see #registerArInsightResultListener(OnArInsightResultListener)
     */
    public void unregisterArInsightResultListener(OnArInsightResultListener resultListener) {
        // The argument is ignored: whatever listener is set is cleared, and this view is removed
        // from the data manager.
        this.resultListener = null;
        dataManager.removeResultListener(this);
    }

    /**
     * Not a View override, so the host must call it from its own focus change handler; the flag
     * goes unchanged to the data manager.
     */
    public void windowFocusChanged(boolean hasWindowFocus) {
        dataManager.onWindowFocusChanged(hasWindowFocus);
    }
}
