/*
 * Static entry point to the AR SDK, forwarding to the ArDataManager and ArConfig singletons. It
 * covers init, config setters, cloud recognition start and stop, and loading, checking,
 * downloading, pausing and clearing of normal events, dynamic models and cloud packages. Most
 * methods first check their arguments, then call ensureInited, which throws IllegalStateException
 * before init. Results come back through the callback passed in. Because argument checks come
 * first, a bad argument raises NullPointerException even before init. setHttpApiDomain is the
 * reverse case and must be called before init.
 */
package com.netease.insightar;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.insightar.base.util.ArUtils;
import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.core.loader.sticker.CacheClearCallback;
import com.netease.insightar.core.loader.model.response.AlgoPackage;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.ArDataManager;
import com.netease.insightar.callback.AbsArInsightDataCallback;
import com.netease.insightar.callback.AbsArInsightDownloadAndDecompress;
import com.netease.insightar.callback.OnArInsightCheckDataUpdateCallback;
import com.netease.insightar.callback.OnArInsightCheckLocalDataStatusCallback;
import com.netease.insightar.callback.OnArInsightDeviceSupportCallback;
import com.netease.insightar.callback.OnArInsightNetworkDataObtainCallback;
import com.netease.insightar.callback.OnArInsightSoDownloadCallback;
import com.netease.insightar.entity.ArInsightDynamicModelResult;
import com.netease.insightar.entity.ArInsightEventResult;
import com.netease.insightar.entity.ArInsightLbsInfo;
import com.netease.insightar.entity.ArInsightRecoResult;
import com.netease.insightar.exception.ArInsightLibraryNotFoundException;

import java.util.List;
import java.util.Objects;

@SuppressWarnings("unused")
public class NEArInsight {

    /**
     * Throwing here stops instantiation even through reflection; every member is static.
     */
    private NEArInsight() {
        throw new AssertionError();
    }

    private static final String TAG = "NEArInsight";

    /**
     * 获取在线资源的策略
     */
    public enum GetOnLineResourceState {
        /**
         * 默认策略
         */
        DEFAULT,
        /**
         * 始终使用本地资源
         */
        ALWAYS_LOCAL;

        /**
         * 按序号取值，越界时返回null
         */
        public static GetOnLineResourceState valueOf(int value) {
            // Bounds-checks the ordinal. With two constants, valueOf(0) gives DEFAULT, valueOf(1)
            // gives ALWAYS_LOCAL, and valueOf(2) or valueOf(-1) gives null.
            if (value < 0 || value >= GetOnLineResourceState.values().length) {
                return null;
            }
            // Maps the stored int back by ordinal, matching setGetOnLineResourceState, which saves
            // state.ordinal(). Reordering the constants would change what stored values mean.
            return GetOnLineResourceState.values()[value];
        }
    }

    /**
     * Used only by setHttpApiDomain, the one setter that must run before init.
     */
    private static void ensureNotInited() {
        if (ArDataManager.getInstance().isInitialized()) {
            throw new IllegalStateException("ne ar insight have inited");
        }
    }

    /**
     * Guard used by most public methods; it throws IllegalStateException until ArDataManager
     * reports that it is initialized.
     */
    private static void ensureInited() {
        if (!ArDataManager.getInstance().isInitialized()) {
            throw new IllegalStateException("ne ar insight do not init");
        }
    }

    // Sdk

    /**
     * 在使用ArInsightSdk前必须初始化，检测库是否可用 {@link NEArInsight#checkArLibrary()}
     * <li> 已初始化时直接返回
     * @param context
     * @param cliendId
     *            cliendId必须填写
     * @param appSecret
     * @param autoDestoryDownloadWhenAppExit
     */
    public static void init(@NonNull final Context context, @NonNull String cliendId, String appSecret, final boolean autoDestoryDownloadWhenAppExit) {
        //必须保证有clientId
        Objects.requireNonNull(context, "Ne ar insight context must not be null");
        // An empty or null client id throws NullPointerException. This runs before the initialized
        // check, so a repeated call with an empty id still throws.
        if (TextUtils.isEmpty(cliendId)) {
            throw new NullPointerException("Ne ar insight app key must not be null");
        }

        // A second init returns quietly, so its client id, secret and auto-destroy flag are
        // ignored and the first call's values stay in effect.
        if (ArDataManager.getInstance().isInitialized()) {
            return;
        }

        // The application context is attached to ArConfig before initInsightAr runs, so config
        // calls made during manager init can already use it.
        ArConfig.getInstance().attachApplicationContext(context.getApplicationContext());
        ArDataManager.getInstance().initInsightAr(context, cliendId, appSecret, autoDestoryDownloadWhenAppExit);
    }


    /**
     * 设置sdk debug模式。
     *
     * @param isDebug
     */
    public static void setDebugEnable(boolean isDebug) {
        // Needs init, while setDebugLevel below does not, so the log level can be set earlier than
        // the debug flag.
        ensureInited();
        Logger2.setDebugEnabled(isDebug);
    }

    /**
     * 设置Log等级
     *
     * @param logLevel
     */
    public static void setDebugLevel(int logLevel) {
        // No init check; this can be called at any time.
        Logger2.setLevel(logLevel);
    }

    /**
     * 设置界面销毁时是否暂停下载
     * @param downloadPauseOnDestroy
     */
    public static void setDownloadPauseOnDestroy(boolean downloadPauseOnDestroy){
        ensureInited();
        ArConfig.getInstance().setDownloadPauseOnDestroy(downloadPauseOnDestroy);
    }

    /**
     * 设置http api域名，必须在初始化之前调用
     * @param httpApiDomain
     */
    public static void setHttpApiDomain(String httpApiDomain){
        // An empty domain throws NullPointerException whether or not the SDK is initialized. A
        // non-empty domain set after init throws IllegalStateException from ensureNotInited.
        if (TextUtils.isEmpty(httpApiDomain)) {
            throw new NullPointerException("http api domain must not be null");
        } else {
            ensureNotInited();
            ArConfig.getInstance().setHttpApiDomain(httpApiDomain);
        }
    }

    /**
     * 检测库是否正确加载，未加载时抛出 ArInsightLibraryNotFoundException
     */
    public static void checkArLibrary() throws ArInsightLibraryNotFoundException {
        // After the init check, checkLibraryLoaded may throw ArInsightLibraryNotFoundException.
        ensureInited();
        ArDataManager.getInstance().checkLibraryLoaded();
    }

    /**
     * 获取当前版本号
     */
    public static String getInsightArSDKVersionName() {
        ensureInited();
        // Returns a fixed string, but only after init.
        return "2.7.1";
    }

    /**
     * 加载资源所需要的so
     * @param callback 下载的回调
     */
    public static void loadSoResource(@Nullable final OnArInsightSoDownloadCallback callback) {
        // A null callback throws NullPointerException before the init check is reached.
        Objects.requireNonNull(callback, "loadSoResource call back must not be null");
        ensureInited();
        ArDataManager.getInstance().downloadLibrary(callback);
    }

    // Cloud

    /**
     * 启动云识别服务
     */
    public static void startCloudRecognitionService() {
        ensureInited();
        // Starts the cloud recognition service through ArDataManager.startCloudRecord; needs init.
        ArDataManager.getInstance().startCloudRecord();
    }

    /**
     * 关闭云识别服务
     */
    public static void stopCloudRecognitionService() {
        ensureInited();
        // Stops it through stopCloudRecord; also needs init.
        ArDataManager.getInstance().stopCloudRecord();
    }

    /**
     * 加载云识别算法、内容资源包
     *
     * @see #checkLocalCloudRecoPackageExist(OnArInsightCheckLocalDataStatusCallback)
     * @param callback 加载的回调
     */
    public static void loadCloudRecoResource(@NonNull AbsArInsightDataCallback<ArInsightRecoResult> callback) {
        // Both the callback check and the init check must pass before requestRecoData runs.
        Objects.requireNonNull(callback, "loadCloudRecoResource callback must not be null");
        ensureInited();
        ArDataManager.getInstance().requestRecoData(callback);
    }

    /**
     * 清除本地贴纸数据
     */
    public static void clearLocalStickerData(String cloudPackageID, @Nullable CacheClearCallback callback) {
        // The package id is passed on without an empty check.
        ensureInited();
        ArDataManager.getInstance().deleteDataFile(cloudPackageID, callback);
    }

    /**
     * 检测本地云识别数据是否存在
     */
    public static void checkLocalCloudRecoPackageExist(@NonNull OnArInsightCheckLocalDataStatusCallback callback) {
        ensureInited();
        ArDataManager.getInstance().checkLocalDataStatus(callback);
    }

    // LBS

    /**
     * 加载带LBS信息的普通事件资源，LBS信息为空时只打印日志并返回
     *
     * @param networkLbsInfo LBS检测需要的数据
     * @param callback       加载的回调
     */
    public static void loadSingleNormalLbsEventResource(@NonNull String eventId,
                                                        @NonNull ArInsightLbsInfo networkLbsInfo,
                                                        @NonNull AbsArInsightDataCallback<ArInsightEventResult> callback) {
        // The checks run in order. An empty id throws, then a null callback throws, then a null
        // LBS info only logs and returns. That last case never calls the callback and skips the
        // init check.
        if (TextUtils.isEmpty(eventId)) {
            throw new NullPointerException("normal event resource pid must not be null");
        }
        Objects.requireNonNull(callback, "loadSingleNormalLbsEventResource call back must not be null");

        if (networkLbsInfo == null) {
            Logger2.logInfo(TAG, "loadSingleNormalLbsEventResource ArInsightLbsInfo must not be null");
            return;
        }
        ensureInited();
        ArDataManager.getInstance().fetchEventByLocation(eventId,networkLbsInfo, callback);
    }


    // Normal Event

    /**
     * 加载指定普通事件的资源
     *
     * @param eventId
     * @param callback 加载的回调
     */
    public static void loadSingleNormalEventResource(@NonNull String eventId, @NonNull AbsArInsightDataCallback<ArInsightEventResult> callback) {
        // The empty-id and null-callback checks run before ensureInited, so either one fails with
        // NullPointerException even before init.
        if (TextUtils.isEmpty(eventId)) {
            throw new NullPointerException(
                    "normal event resource pid must not be null");
        }
        Objects.requireNonNull(callback, "loadSingleNormalEventResource call back must not be null");
        ensureInited();
        ArDataManager.getInstance().fetchEventData(eventId, callback);
    }

    /**
     * 加载通用算法资源
     *
     * @param resourceId
     * @param callback 加载的回调
     */
    public static void loadCommonAlgoResource(String resourceId, AbsArInsightDataCallback<AlgoPackage[]> callback) {
        // The resourceId is forwarded unchecked; only the callback is required.
        Objects.requireNonNull(callback, "loadSingleNormalEventResource call back must not be null");
        ensureInited();
        ArDataManager.getInstance().fetchEvents(resourceId, callback);
    }

    /**
     * 通过版本id或密度id加载普通事件资源
     *
     * @param versionID 底层数据版本id
     * @param isVersionIdRequest true,版本id请求; false, 密度id请求
     * @param callback  加载的回调
     */
    public static void loadSingleNormalEventResourceByVersionID(@NonNull String versionID, boolean isVersionIdRequest, @NonNull AbsArInsightDataCallback<ArInsightEventResult> callback) {
        // An empty version or density id throws NullPointerException before the init check.
        if (TextUtils.isEmpty(versionID)) {
            throw new NullPointerException("normal envent resource versionID must not be null");
        }
        Objects.requireNonNull(callback, "loadSingleNormalEventResource call back must not be null");
        ensureInited();
        ArDataManager.getInstance().fetchEventWithCallback(versionID, isVersionIdRequest, callback);
    }


    /**
     * 下载并解压普通事件资源
     * @param result 包含eventID, type, versionID
     * @param callback 下载、解压的回调
     */
    public static void downloadAndUnzipNormalEventResource(ArInsightEventResult result, @NonNull AbsArInsightDownloadAndDecompress callback) {
        // Only the callback is checked; the result is forwarded as given to downloadEvent.
        Objects.requireNonNull(callback, "downloadAndUnzipNormalEventResource call back must not be null");
        ensureInited();
        ArDataManager.getInstance().downloadEvent(result, callback);
    }

    /**
     * 普通事件下载，通过版本id or 密度id
     *
     * @param result
     * @param isVersionIdRequest true,版本id请求; false, 密度id 请求
     * @param callback
     */
    public static void downloadAndUnzipNormalEventResourceByVersionId(ArInsightEventResult result, boolean isVersionIdRequest, @NonNull AbsArInsightDataCallback<ArInsightEventResult> callback){
        // Takes a data callback rather than a download-and-decompress callback, and routes to
        // fetchEventWithState with the id-kind flag.
        Objects.requireNonNull(callback, "downloadAndUnzipNormalEventResource call back must not be null");
        ensureInited();
        ArDataManager.getInstance().fetchEventWithState(result, isVersionIdRequest, callback);

    }

    /**
     * 获得全部普通事件资源
     * @param request
     */
    public static void getAllNormalEventsResource(@NonNull OnArInsightNetworkDataObtainCallback<List<ArInsightEventResult>> request){
        // The get methods here take an OnArInsightNetworkDataObtainCallback, while the load
        // methods above take an AbsArInsightDataCallback. Each pair maps to a different
        // ArDataManager method.
        Objects.requireNonNull(request, "getAllEventsResource call back must not be null");
        ensureInited();
        ArDataManager.getInstance().fetchEventList(request);
    }

    /**
     * 获得云识别资源包
     */
    public static void getCloudPackageResource(@NonNull OnArInsightNetworkDataObtainCallback<ArInsightRecoResult> request){
        // Only the callback and init are checked before fetchRecoResult.
        Objects.requireNonNull(request, "getSingleNormalEventResource call back must not be null");
        ensureInited();
        ArDataManager.getInstance().fetchRecoResult(request);
    }

    /**
     * 获得指定ID事件的内容资源包
     * @param request
     * @param eventId
     */
    public static void getSingleNormalEventResource(@NonNull String eventId, @NonNull OnArInsightNetworkDataObtainCallback<ArInsightEventResult> request){
        // Unlike loadSingleNormalEventResource, the event id has no empty check here; only the
        // callback is verified.
        Objects.requireNonNull(request, "getSingleNormalEventResource call back must not be null");
        ensureInited();
        ArDataManager.getInstance().fetchEvent(eventId, request);
    }

    /**
     * 通过版本ID或密度ID获得指定事件的内容资源包
     * @param identifyId
     * @param callback
     */
    public static void getSingleNormalEventResourceByVersionId(@NonNull String identifyId, boolean isVersionIdRequest,  @NonNull OnArInsightNetworkDataObtainCallback<ArInsightEventResult> callback){
        // The identifyId is a version id when isVersionIdRequest is true and a density id
        // otherwise. Only the callback is checked.
        Objects.requireNonNull(callback, "getSingleNormalEventResource call back must not be null");
        ensureInited();
        ArDataManager.getInstance().fetchEventWithNetworkCallback(identifyId, isVersionIdRequest, callback);
    }

    /**
     * 检测普通事件的本地是否存在内容资源包
     * @param eventId
     * @param callback
     */
    public static void checkLocalNormalEventDataExist(@NonNull String eventId, @NonNull OnArInsightCheckLocalDataStatusCallback callback) {
        // Only the event id is validated here; the callback is passed on as given.
        if (TextUtils.isEmpty(eventId)) {
            throw new NullPointerException("checkLocalNormalEventDataExist event id is null");
        }
        ensureInited();
        ArDataManager.getInstance().checkEventStatus(eventId, callback);
    }

    // dynamic model

    /**
     * 检测动态模型是否有更新
     * @param eventId
     * @param result
     */
    public static void checkDynamicModelUpdate(@NonNull String eventId, @NonNull String modelName, @NonNull OnArInsightCheckDataUpdateCallback result){
        // Each empty argument throws its own NullPointerException, event id first, so an empty
        // event id is reported even when the model name is also empty.
        if (TextUtils.isEmpty(eventId)) {
            throw new NullPointerException("checkDynamicModelUpdate event id is null");
        }
        if (TextUtils.isEmpty(modelName)) {
            throw new NullPointerException("checkDynamicModelUpdate modelName is null");
        }
        ensureInited();
        ArDataManager.getInstance().checkModelUpdate(eventId, modelName, result);
    }

    /**
     * 检测本地是否已经存在动态模型资源包
     * @param callback
     */
    public static void checkLocalDynamicModelExist(@NonNull String eventId, @NonNull String modelName, @NonNull OnArInsightCheckLocalDataStatusCallback callback) {
        // Same order of checks as checkDynamicModelUpdate, ending in checkModelStatus.
        if (TextUtils.isEmpty(eventId)) {
            throw new NullPointerException("checkLocalDynamicModelExist event id is null");
        }
        if (TextUtils.isEmpty(modelName)) {
            throw new NullPointerException("checkLocalDynamicModelExist modelName is null");
        }
        ensureInited();
        ArDataManager.getInstance().checkModelStatus(eventId, modelName, callback);
    }

    /**
     * 下载动态模型资源包
     * @param extra
     * @param info
     */
    public static void downloadDynamicModelData(@NonNull ArInsightDynamicModelResult extra, @NonNull AbsArInsightDownloadAndDecompress info){
        // Only the callback is required; the model result is forwarded to downloadModel unchecked.
        Objects.requireNonNull(info, "downloadDynamicModelData call back must not be null");
        ensureInited();
        ArDataManager.getInstance().downloadModel(extra, info);
    }

    /**
     * 获得动态模型资源包
     * @param eventId
     * @param modelName
     * @param result
     */
    public static void getDynamicModelData(@NonNull String eventId, @NonNull String modelName, @NonNull OnArInsightNetworkDataObtainCallback<ArInsightDynamicModelResult> result){
        // Only the result callback is checked; the event id and model name are passed on as given.
        Objects.requireNonNull(result, "getDynamicModelData call back must not be null");
        ensureInited();
        ArDataManager.getInstance().fetchModelResult(eventId, modelName, result);
    }

    /**
     * 加载动态模型资源包
     * @param info
     */
    public static void loadDynamicModelData(String eventId, String modelName, @NonNull AbsArInsightDataCallback<ArInsightDynamicModelResult> info){
        // Neither the event id nor the model name is checked here; only the callback is required.
        Objects.requireNonNull(info, "downloadDynamicModelData call back must not be null");
        ensureInited();
        ArDataManager.getInstance().fetchModel(eventId, modelName, info);
    }


    /**
     * 暂停动态模型下载，按模型标识暂停
     */
    public static void pauseDynamicModelDownload(String eventId, String identifyId){
        // Only identifyId reaches pauseDownload, the same method pauseNormalEventDownload calls
        // with an event id. Both fragments pass the model name here.
        ensureInited();
        ArDataManager.getInstance().pauseDownload(identifyId);
    }

    /**
     * 暂停普通事件下载
     */
    public static void pauseNormalEventDownload(String eventId) {
        ensureInited();
        // Pauses by event id through the manager's shared pauseDownload.
        ArDataManager.getInstance().pauseDownload(eventId);
    }

    // clearCache

    /**
     * 清理全部本地缓存
     * @param callback 清除完成回调
     */
    public static void clearAllLocalCache(@Nullable CacheClearCallback callback) {
        // The callback may be null according to its annotation and is forwarded as given.
        ensureInited();
        ArDataManager.getInstance().clearAllLocalCache(callback);
    }

    /**
     * Clear local caches generated by render
     */
    public static void clearRenderCachedData() {
        // No init check; this calls the manager at any time.
        ArDataManager.getInstance().clearRenderCachedData();
    }


    /**
     * 清除指定普通事件的本地内容资源包
     */
    public static void clearLocalNormalEventData(@NonNull String eventId, @Nullable CacheClearCallback callback) {
        ensureInited();
        // Removes one event's local package through deleteEventData after the init check.
        ArDataManager.getInstance().deleteEventData(eventId, callback);

    }

    /**
     * 清除指定事件的本地动态模型文件
     * @param eventId,modelName
     */
    public static void clearLocalDynamicModelData(@NonNull String eventId, @NonNull String modelName, @Nullable CacheClearCallback callback) {
        ensureInited();
        // Removes one model's local files through deleteModelData after the init check.
        ArDataManager.getInstance().deleteModelData(eventId, modelName, callback);

    }

    // other

    /**
     * 设置图片保存的父目录，为空时只打印异常
     */
    public static void setImageSaveParentDir(String imageParentDir) {
        // An empty path does not throw. It prints a stack trace and leaves the stored directory
        // unchanged.
        if (!TextUtils.isEmpty(imageParentDir)) {
            ArConfig.getInstance().setImageSaveParentDir(imageParentDir);
        } else {
            new Exception("image save parent dir is null").printStackTrace();
        }
    }

    public static String getImageSaveParentDir() {
        // No init check; it returns whatever ArConfig currently holds.
        return ArConfig.getInstance().getImageSaveParentDir();
    }

    /**
     * 设置是否显示下载进度
     *
     * @param showDownloadProgress
     */
    public static void setShowDownloadProgress(boolean showDownloadProgress) {
        // Needs init; it stores the flag in ArConfig.
        ensureInited();
        ArConfig.getInstance().setShowDownloadProgress(showDownloadProgress);
    }

    /**
     * 设置云数据请求的间隔时间
     *
     * @param ts
     */
    public static void setCloudDataRequestIntervalTime(long ts) {
        // Needs init; the value goes straight into ArConfig with no range check.
        ensureInited();
        ArConfig.getInstance().setCloudDataRequestIntervalTime(ts);
    }

    /**
     * 获取在线资源的策略
     */
    public static GetOnLineResourceState getGetOnLineResourceState() {
        ensureInited();
        // Can return null when the stored int falls outside the enum's ordinals.
        return GetOnLineResourceState.valueOf(ArConfig.getInstance().getOnLineResourceStateValue());
    }

    /**
     * 设置在线资源的策略
     *
     * @param state
     */
    public static void setGetOnLineResourceState(@NonNull GetOnLineResourceState state) {
        ensureInited();
        // Stores the ordinal, so the saved value depends on the order of the enum constants.
        ArConfig.getInstance().setOnLineResourceState(state.ordinal());
    }

    /**
     * 设置云识别事件中是否弹出选择窗口
     * @param showToast
     */
    public static void setShowWindowPopInCloudEvent(boolean showToast) {
        // Needs init; the boolean goes straight into ArConfig as the cloud-event window setting.
        ensureInited();
        ArConfig.getInstance().setShowWindowPopInCloudEvent(showToast);
    }

    /**
     * 返回检测设备性能结果
     */
    public static boolean isArSupport(Context context) {
        // Runs locally and returns synchronously without needing init. It is true only when the
        // required features exist and the device is not low-end.
        return ArUtils.hasRequiredFeatures(context) && !ArUtils.isLowEndDevice();
    }

    public static void isArSupportOnline(Context context, @Nullable OnArInsightDeviceSupportCallback callback) {
        ensureInited();
        // The online check needs init and reports through the callback, which the annotation
        // allows to be null.
        ArDataManager.getInstance().checkDeviceSupport(context, callback);
    }


}
