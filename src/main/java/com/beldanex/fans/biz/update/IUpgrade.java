/*
 * Declares the app upgrade contract: checking for a new version, showing the matching prompt,
 * starting or stopping the download, and registering listeners for download progress. Results
 * travel as AppUpgradeInfo. The string constants are keys for passing upgrade data, and the int
 * constants tag the download stages.
 */
package com.beldanex.fans.biz.update;

/**
 * Description: app升级接口
 */
public interface IUpgrade {
    // mobileprod升级使用的拓展字段key
    String INTENT_WHOLE_INFO = "upgradeInfo";
    String INTENT_TITLE = "title";
    String INTENT_DESC = "desc";
    String INTENT_URL = "url";
    String INTENT_COVER = "cover";
    String INTENT_UPDATE_CODE = "bizCode";
    String INTENT_APK_PATH = "path";
    String INTENT_VERSION = "version";

    int UPDATE_HANDLER = 0;

    /**
     * Stage codes run from 1 to 4 in the order start, progress, finished, failed, and none of them
     * equals UPDATE_HANDLER's 0.
     */
    int UPDATE_DOWN_START = 1;
    int UPDATE_DOWN_PROGRESS = 2;
    int UPDATE_DOWN_OVER = 3;
    int UPDATE_DOWN_FAIL = 4;

    interface IUpdateListener {
        void onVersionUpdate(AppUpgradeInfo info);
    }

    interface IUpdateStatusListener {
        void onProgress(int progress);

        void onSuccess(String path);

        void onFailed();

        void onStart();
    }

    /**
     * 测试api能否工作
     */
    void testApi();

    /**
     * 获取更新信息
     */
    void checkVersionUpdate(IUpdateListener listener, boolean findTestVersion);

    /**
     * 自动检测更新
     */
    void autoCheckVersionUpdate();

    /**
     * 根据不同的升级信息显示相应的升级弹框
     */
    void showUpdateGuide(AppUpgradeInfo upgradeInfo);

    /**
     * 通知Update sdk执行更新
     */
    void tryUpdateApp(AppUpgradeInfo upgradeInfo);

    /**
     * 停止update sdk的下载
     */
    void stopUpdateApp();

    void addDownLoadStatus(IUpdateStatusListener listener);

    void removeDownLoadStatus(IUpdateStatusListener listener);
}
