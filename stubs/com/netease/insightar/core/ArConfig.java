// Stand-in for the InsightAR SDK's settings: app key and secret, modes, switches and folders of the
// SDK, kept in memory for the process.
package com.netease.insightar.core;

import android.content.Context;

import com.netease.insightar.base.util.FileUtils2;

import java.io.File;

public final class ArConfig {
    private static final ArConfig INSTANCE = new ArConfig();

    private Context appContext;
    private String appKey;
    private String appSecret;
    private String httpApiDomain;
    private String token;
    private String imageSaveParentDir;
    private String sceneConfig;
    private String serverConfig;
    private String uploadConfig;
    private long lastEventTime;
    private long cloudDataRequestIntervalTime;
    private long certVersion;
    private int recoMode;
    private int onLineResourceState;
    private boolean downloadPauseOnDestroy;
    private boolean showDownloadProgress = true;
    private boolean showWindowPopInCloudEvent;
    private boolean statsEnabled = true;
    private boolean logEnabled;

    private ArConfig() {
    }

    public static ArConfig getInstance() {
        return INSTANCE;
    }

    public void attachApplicationContext(Context context) {
        this.appContext = context;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setAppKey(String key, String secret) {
        this.appKey = key;
        this.appSecret = secret;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /** The key names the app to the AR service, so it is its id too. */
    public String getAppId() {
        return appKey;
    }

    public String getBundleId() {
        return appContext == null ? null : appContext.getPackageName();
    }

    public void setHttpApiDomain(String httpApiDomain) {
        this.httpApiDomain = httpApiDomain;
    }

    /** Offline when no API domain is set: the AR service is not reached. */
    public boolean isOffline() {
        return httpApiDomain == null;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getLastEventTime() {
        return lastEventTime;
    }

    public void setLastEventTime(long lastEventTime) {
        this.lastEventTime = lastEventTime;
    }

    public int getRecoMode() {
        return recoMode;
    }

    public void setRecoMode(int recoMode) {
        this.recoMode = recoMode;
    }

    public void setStatsEnabled(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
    }

    /** Caching of recognition data is off while statistics are off. */
    public boolean isCacheDisabled() {
        return !statsEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setServerConfig(String serverConfig) {
        this.serverConfig = serverConfig;
    }

    public void setUploadConfig(String uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    public void setSceneConfig(String sceneConfig) {
        this.sceneConfig = sceneConfig;
    }

    public long getCertVersion() {
        return certVersion;
    }

    public void setCertVersion(long certVersion) {
        this.certVersion = certVersion;
    }

    public boolean isDownloadPauseOnDestroy() {
        return downloadPauseOnDestroy;
    }

    public void setDownloadPauseOnDestroy(boolean downloadPauseOnDestroy) {
        this.downloadPauseOnDestroy = downloadPauseOnDestroy;
    }

    public boolean isShowDownloadProgress() {
        return showDownloadProgress;
    }

    public void setShowDownloadProgress(boolean showDownloadProgress) {
        this.showDownloadProgress = showDownloadProgress;
    }

    public void setCloudDataRequestIntervalTime(long ts) {
        this.cloudDataRequestIntervalTime = ts;
    }

    public int getOnLineResourceStateValue() {
        return onLineResourceState;
    }

    public void setOnLineResourceState(int state) {
        this.onLineResourceState = state;
    }

    public boolean isCloudWindowEnabled() {
        return showWindowPopInCloudEvent;
    }

    public void setShowWindowPopInCloudEvent(boolean show) {
        this.showWindowPopInCloudEvent = show;
    }

    public String getImageSaveParentDir() {
        return imageSaveParentDir;
    }

    public void setImageSaveParentDir(String imageSaveParentDir) {
        this.imageSaveParentDir = imageSaveParentDir;
    }

    /** Where pictures and videos of the AR view go: the folder set by the app, else the SDK's own. */
    public String getDataDirPath() {
        if (imageSaveParentDir != null) {
            return imageSaveParentDir;
        }
        return FileUtils2.getRootDir(appContext) + File.separator + "media";
    }

    /** Forgets what was learnt from the AR service; the app's own settings stay. */
    public void clearCache() {
        token = null;
        lastEventTime = 0;
        sceneConfig = null;
        serverConfig = null;
        uploadConfig = null;
    }

    /** The sticker screen's way into the InsightAR app (button and author dialog link). */
    public boolean isInsightAppEntryEnabled() {
        return true;
    }

    public String getHttpApiDomain() {
        return httpApiDomain;
    }

    /** The key the SDK's records on the device are kept under: the app key. */
    public String getUserKey() {
        return appKey;
    }

    public String getScopeKey() {
        return getUserKey();
    }

    public String getSdkVersion() {
        return com.netease.insightar.InsightArBuildConfig.VERSION_NAME;
    }
}
