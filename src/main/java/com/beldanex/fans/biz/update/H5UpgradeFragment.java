/*
 * Checks whether the home page's H5 package needs an upgrade, and shows a prompt page for it.
 * enableUpdateCheck turns checking on and calls checkUpdate. checkUpdate can first ask the mPaaS
 * Nebula container for package updates through updateH5App, then passes the outcome to
 * showUpgradeIfNeeded. That method compares the shown version with the remote
 * "home_update_version" config and starts H5UpgradeActivity. Inside that activity, loadUpgradeInfo
 * reads the same config and builds a forced or remind AppUpgradeInfo, and the static flags
 * isActive, checkEnabled and remindDismissed link the static checks to the fragment's lifecycle.
 */
package com.beldanex.fans.biz.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.appcenter.download.H5DownloadRequest;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.biz.main.FansWebFragment;
import com.beldanex.fans.nebula.H5VersionHelper;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.H5UpgradeActivity;
import com.beldanex.fans.util.ToastUtil2;
import com.mpaas.configservice.adapter.api.MPConfigService;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.nebula.adapter.api.MpaasNebulaDownloadCallback;
import com.mpaas.nebula.adapter.api.MpaasNebulaInstallCallback;
import com.mpaas.nebula.adapter.api.MpaasNebulaUpdateCallback;

import io.reactivex.functions.Consumer;
import com.beldanex.fans.foundation.logger.SpmTracker;

public class H5UpgradeFragment extends UpgradeFragment {
    /**
     * Package id this fragment upgrades. loadUpgradeInfo uses the version recorded by
     * FansWebFragment only when this equals the hard-coded id used by the static checks; otherwise
     * it uses H5VersionHelper.
     */
    public String appId = "68687967";

    /**
     * offer a tip for upgrading only when no upgrade page is active
     * and the update check has been enabled<br/>
     */
    public static boolean isActive, checkEnabled;
    /**
     * Set in onRemindDismissed when the user turns down a reminder. Because it is static, it
     * suppresses later non-forced prompts from showUpgradeIfNeeded for the rest of the process,
     * while forced upgrades still open the page.
     */
    public static boolean remindDismissed;

    /**
     * Loading view, dedicated force-update button and reminder button group. They are looked up in
     * bindViews and toggled by refreshUpdateViews and showUpdateLoading.
     */
    public View loadingContent;
    public TextView forceUpdateButton;
    public View remindUpdateContent;

    /**
     * 检查首页H5版本，需要时弹窗提示更新
     *
     * @param forceUpdate 是否先请求更新H5包
     */
    public static void checkUpdate(boolean forceUpdate) {
        // No second prompt is opened while an upgrade page exists (isActive is true from onCreate
        // to onDestroy), and nothing runs until enableUpdateCheck has set checkEnabled.
        if (isActive || !checkEnabled) {
            return;
        }

        Consumer<Boolean> callback = H5UpgradeFragment::showUpgradeIfNeeded;
        if (forceUpdate) {
            // A null version skips updateH5App's local shortcut, so the container is always asked
            // for updates, and showUpgradeIfNeeded receives whether a package update was obtained.
            updateH5App("68687967", null, callback);

        } else {
            // Without forceUpdate the update request is skipped and the prompt check runs as if an
            // update were present. Any exception from the config read or the activity start is
            // dropped.
            try {
                callback.accept(true);
            } catch (Exception e) {
                // Ignore.
            }
        }
    }

    /**
     * 开启版本检查，并检查版本信息弹窗提示更新
     */
    public static void enableUpdateCheck() {
        checkEnabled = true;
        checkUpdate(true);
    }

    /**
     * Boolean.TRUE means a package was obtained or is already ready. The prompt opens only when
     * the shown version differs from the installed one and is below the configured one. For
     * example, shown "1.0.0", installed "1.1.0" and configured "1.1.0" compare below zero, so
     * H5UpgradeActivity starts.
     */
    public static void showUpgradeIfNeeded(Boolean isDownloadUpdate) throws Exception {

        // 无更新时不弹窗
        if (isDownloadUpdate == null || !isDownloadUpdate.booleanValue()) {
            return;
        }
        // 获取远端配置的版本信息
        String configValue = MPConfigService.getConfig("home_update_version");

        try {
            JSONObject config = JSON.parseObject(configValue);
            String upgradeVersion = config.getString("version");
            // Version currently loaded by the home page. Null means none has been recorded, so
            // there is nothing to compare against.
            String currentVersion = FansWebFragment.h5Versions.get("68687967");
            if (AppContextHolder.isDebug) {
                new StringBuilder().append("Main Page H5 version:").append(currentVersion);
            }
            if (currentVersion == null) {
                return;
            }
            // When the installed package equals the shown version, the page already runs what is
            // on the device, so no prompt is needed.
            if (H5VersionHelper.getVersion("68687967").equals(currentVersion)) {
                return;
            }
            if (!TextUtils.isEmpty(upgradeVersion)) {
                boolean newVersionAvailable =
                        AppContextHolder.compareVersion(currentVersion, upgradeVersion) < 0;

                if (newVersionAvailable) {
                    boolean isForcedUpgrade = "force".equals(config.getString("updateType"));
                    // check local remind dismiss status
                    if (remindDismissed && !isForcedUpgrade) {
                        return;
                    }
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context, not from an activity.
                    Intent intent = new Intent();
                    intent.setClass(AppContextHolder.getContext(), H5UpgradeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContextHolder.getContext().startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or reading the config, such as a null or malformed value,
            // clears remindDismissed and shows nothing.
            remindDismissed = false;
        }
    }


    /**
     * 升级h5 app，直接调用升级接口
     *
     * @param appId    h5 app id
     * @param version  required app version; if empty, the local version is not checked
     * @param callback receives whether the h5 app is ready
     */
    public static void updateH5App(final String appId, final String version, final Consumer<Boolean> callback) {
        // check if is needed to update

        if (!TextUtils.isEmpty(version)) {
            // Shortcut path: when a required version is given and the installed one meets it, the
            // callback gets true and no update request is made. For example, installed "2.1.0"
            // against required "2.0.0" compares above zero.
            String curVer = H5VersionHelper.getVersion(appId);
            int verCompare = AppContextHolder.compareVersion(curVer, version);
            // local version is not lower than the required version
            if (verCompare >= 0) {
                // Consumer exceptions are swallowed here and at every later callback call, so they
                // never propagate to the caller or into the container's callbacks.
                try {
                    if (callback != null) {
                        callback.accept(true);
                    }
                } catch (Exception e) {
                    // Ignore.
                }
                return;
            }
        }

        // Runs when updateAllApp reports back. The required version is checked again because the
        // update may still not reach it, and either failure gives the caller false.
        final MpaasNebulaUpdateCallback updateCallback = new MpaasNebulaUpdateCallback() {
            @Override
            public void onResult(boolean isDownloadUpdate, boolean isMpaasUpdate, String result) {
                boolean versionReached = true;
                if (!TextUtils.isEmpty(version)) {
                    String curVer = H5VersionHelper.getVersion(appId);
                    int verCompare = AppContextHolder.compareVersion(curVer, version);
                    versionReached = verCompare >= 0;
                }

                // this appId can't obtain new update
                if (!isDownloadUpdate || !versionReached) {
                    try {
                        if (callback != null) {
                            callback.accept(false);
                        }
                    } catch (Exception e) {
                        // Ignore.
                    }
                    return;
                }
                // Installed and downloaded states are read for the version H5VersionHelper now
                // reports. This picks one of three paths: downloaded and installed reports true,
                // downloaded only installs, and not downloaded downloads and then installs.
                H5AppProvider provider = (H5AppProvider) H5Utils.getProvider(H5AppProvider.class.getName());
                String v = H5VersionHelper.getVersion(appId);
                final boolean isInstal = provider.isInstalled(appId, v);
                final boolean isDownload = provider.isAvailable(appId, v);

                // Shared by both install paths. It reports true only when the container says the
                // install updated the package.
                MpaasNebulaInstallCallback installCallback = new MpaasNebulaInstallCallback() {
                    @Override
                    public void onResult(boolean isUpdate, boolean isNewInstall) {
                        try {
                            if (callback != null) {
                                if (isUpdate) {
                                    callback.accept(true);
                                } else {
                                    callback.accept(false);
                                }
                            }
                        } catch (Exception e) {
                            // Ignore.
                        }
                    }
                };

                if (isDownload) {
                    if (isInstal) {
                        try {
                            if (callback != null) {
                                callback.accept(true);
                            }
                        } catch (Exception e) {
                            // Ignore.
                        }
                    } else { // 如果包没有安装
                        MPNebula.installApp(appId, installCallback);
                    }
                } else {
                    // A failed download reports false. A finished download continues with the same
                    // install step as an already downloaded package.
                    MPNebula.downloadApp(appId, new MpaasNebulaDownloadCallback() {
                        @Override
                        public void onFailed(@Nullable H5DownloadRequest h5DownloadRequest, int i, String s) {
                            try {
                                if (callback != null) {
                                    callback.accept(false);
                                }
                            } catch (Exception e) {
                                // Ignore.
                            }
                        }

                        @Override
                        public void onFinish(@Nullable H5DownloadRequest h5DownloadRequest, String s) {
                            MPNebula.installApp(appId, installCallback);
                        }
                    });
                }
            }
        };
        // Past the version shortcut, the caller's callback is reached only through updateCallback,
        // never directly from this method.
        MPNebula.updateAllApp(updateCallback, false);

    }

    @Override
    public void onFragmentReady(@NonNull Bundle bundle) {
        // The exposure logs and refreshUpdateViews read updateInfo, so it is filled as soon as the
        // fragment is ready.
        loadUpgradeInfo();
    }

    @Override
    public void loadUpgradeInfo() {
        // Reads the same remote config as showUpgradeIfNeeded. A local version strictly newer than
        // the remote one marks the info INVALID and closes the activity. Equal or older versions
        // give FORCED_UPGRADE when updateType is "force" and REMIND_UPGRADE otherwise; for
        // example, local "1.2.0" against remote "1.3.0" compares below zero and gives a reminder
        // unless forced.
        String configValue = MPConfigService.getConfig("home_update_version");
        // Any failure while parsing or comparing is swallowed and leaves updateInfo as it was.
        try {
            JSONObject config = JSON.parseObject(configValue);
            String remoteVersion = config.getString("version");
            boolean isForcedUpgrade = "force".equals(config.getString("updateType"));
            String currentVersion = null;
            // The home page's shown version is preferred only for the home package. Otherwise, or
            // when none is recorded, the installed version is compared.
            if ("68687967".equals(appId)) {
                currentVersion = FansWebFragment.h5Versions.get("68687967");
            }
            int verCompare = AppContextHolder.compareVersion(
                    currentVersion == null ? H5VersionHelper.getVersion(appId) : currentVersion, remoteVersion);
            if (verCompare > 0) {
                updateInfo = new AppUpgradeInfo(AppUpgradeInfo.UPGRADE_TYPE.INVALID);
                getActivity().finish();
                return;
            }
            if (isForcedUpgrade) {
                updateInfo = new AppUpgradeInfo(AppUpgradeInfo.UPGRADE_TYPE.FORCED_UPGRADE);
            } else {
                updateInfo = new AppUpgradeInfo(AppUpgradeInfo.UPGRADE_TYPE.REMIND_UPGRADE);
            }
            // Both fields get the fixed marker "h5" rather than a real address or path.
            updateInfo.setAppUrl("h5");
            updateInfo.setLocalPath("h5");
            updateInfo.setAppId(appId);
            String updateMsg = config.getString("updateDescription");
            // An empty or missing updateDescription falls back to the bundled h5_update_desc text.
            if (TextUtils.isEmpty(updateMsg)) {
                updateMsg = getString(R.string.h5_update_desc);
            }
            updateInfo.setUpdateMsg(updateMsg);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void logPageExposure() {
        SpmTracker.trackExposure(contentView, getPageSpmId());
    }

    @Override
    public boolean isTitleBarHidden() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.upgrade_h5_main_fragment;
    }

    @Override
    public String getPageSpmId() {
        return "a2811.b54116";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks an upgrade page as present, so checkUpdate stops opening more until onDestroy
        // clears the flag.
        isActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    @Override
    public void logUpgradeExposure() {
        // Reads updateInfo, so it relies on loadUpgradeInfo having set it first.
        if (updateInfo.isForceUpdate()) {
            SpmTracker.trackClick(cancelButton, getPageSpmId() + ".c301002.d301430");
        } else {
            SpmTracker.trackClick(cancelButton, getPageSpmId() + ".c301003.d301432");
        }
    }

    @Override
    public void onRemindDismissed() {
        remindDismissed = true;
        super.onRemindDismissed();
    }

    @Override
    public void showUpdateLoading() {
        // Logs the choice and swaps the prompt for the loading view before jumping to the home
        // page.
        logUpgradeExposure();
        upgradeContent.setVisibility(View.GONE);
        loadingContent.setVisibility(View.VISIBLE);
        jumpToHomeAndRefresh();
    }

    @Override
    public void bindUpdateButtons() {
        super.bindUpdateButtons();
        // The dedicated force button, visible only for forced upgrades, goes straight to the
        // loading and jump path.
        forceUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateLoading();
            }
        });
    }

    @Override
    public void refreshUpdateViews() {
        logUpgradeViewExposure();
        super.refreshUpdateViews();
        titleView.setText(R.string.h5_update_title);
        messageView.setText(updateInfo.getUpdateMsg());
        cancelButton.setText(R.string.cancel);

        // Forced upgrades show only the single force button; reminders show the group holding
        // cancel and confirm instead.
        if (updateInfo.isForceUpdate()) {
            remindUpdateContent.setVisibility(View.GONE);
            forceUpdateButton.setVisibility(View.VISIBLE);
            forceUpdateButton.setText(R.string.h5_update_force_conform);
        } else {
            remindUpdateContent.setVisibility(View.VISIBLE);
            forceUpdateButton.setVisibility(View.GONE);
            confirmButton.setText(R.string.h5_update_conform);
        }
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        loadingContent = view.findViewById(R.id.update_loading_content);
        forceUpdateButton = view.findViewById(R.id.force_update);
        remindUpdateContent = view.findViewById(R.id.remind_update_content);
    }

    @Override
    public void logUpgradeViewExposure() {
        if (updateInfo.isForceUpdate()) {
            SpmTracker.trackExposure(contentView, getPageSpmId() + ".c301002");
            SpmTracker.trackExposure(confirmButton, getPageSpmId() + ".c301002.d301430");
        } else {
            SpmTracker.trackExposure(contentView, getPageSpmId() + ".c301003");
            SpmTracker.trackExposure(cancelButton, getPageSpmId() + ".c301003.d301431");
            SpmTracker.trackExposure(confirmButton, getPageSpmId() + ".c301003.d301432");
        }
    }

    /**
     * Routes to "beldanex://page/home?refreshH5Page=" followed by appId. The content is made fully
     * transparent first, then a success toast shows and the activity finishes.
     */
    public final void jumpToHomeAndRefresh() {
        String jumpUrl = "beldanex://page/home?refreshH5Page=" + appId;
        contentView.setAlpha(0);
        PageRouteManager.gotoPage(getActivity(), Uri.parse(jumpUrl));
        ToastUtil2.show(getString(R.string.h5_update_success));
        getActivity().finish();
    }
}
