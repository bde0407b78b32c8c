/*
 * Shows an app-upgrade prompt built from an AppUpgradeInfo taken from the fragment arguments,
 * either as a ready object or assembled from separate string keys. Once the view is inflated,
 * views and button listeners are bound, and the texts are filled in for a download prompt or, when
 * a local package path is already known, for an install prompt. Confirming checks for Wi-Fi first;
 * off Wi-Fi, a network-check panel is inflated from a ViewStub and asks before the download
 * starts. A forced update swaps in a progress panel fed by a status listener registered with
 * UpgradeManager, and leaving a forced update ends the process. initShow depends on updateInfo
 * having been set by loadUpgradeInfo; if it is null, the page backs out.
 */
package com.beldanex.fans.biz.update;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alipay.mobile.common.transport.utils.NetworkUtils;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansUTFragment;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.UIUtil;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.uiwidget.FansImageView;
import com.beldanex.fans.util.DimenUtil;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.InstallUtil;

public class UpgradeFragment extends FansUTFragment {
    /**
     * The main prompt card; it is hidden whenever the network-check or forced-update panel
     * replaces it.
     */
    protected View upgradeContent;

    private FansImageView coverView;

    protected TextView titleView;

    protected TextView messageView;

    protected TextView cancelButton;

    protected TextView confirmButton;

    /**
     * Null until the network-check stub is inflated, so showUpdateLoading only hides it when it
     * exists.
     */
    private View netWorkCheckContainer;
    private View forceUpdateContainer;

    /**
     * Holds the downloaded package path as a tag under R.id.fansUpdatePath; onSuccess writes the
     * tag and the click handler reads it.
     */
    private TextView forceUpdateInstall;

    /**
     * Null unless the forced-update panel was inflated, which is why the status listener checks it
     * before writing the percentage.
     */
    private TextView forceUpdateProgress;

    protected AppUpgradeInfo updateInfo;

    @Override
    public void onParseArguments(Bundle arguments) {
        super.onParseArguments(arguments);
        // Without arguments no updateInfo can be built, so the page closes at once.
        if (arguments == null) {
            getActivity().onBackPressed();
        } else {
            onFragmentReady(arguments);
        }
    }

    /** The arguments are at hand: the upgrade info is loaded from them. */
    public void onFragmentReady(@NonNull Bundle arguments) {
        loadUpgradeInfo();
    }

    public void loadUpgradeInfo() {
        Bundle arguments = getArguments();
        // A complete AppUpgradeInfo under "upgradeInfo" takes precedence; the separate keys are
        // read only when it is absent.
        if (arguments.get("upgradeInfo") != null) {
            updateInfo = (AppUpgradeInfo) arguments.get("upgradeInfo");
        } else {
            // Enum.valueOf throws if "bizCode" is null or does not exactly match a constant name
            // of UPGRADE_TYPE.
            updateInfo = new AppUpgradeInfo(AppUpgradeInfo.UPGRADE_TYPE.valueOf(arguments.getString("bizCode")));
            updateInfo.setVersionCode(arguments.getString("version"));
            updateInfo.setUpdateMsg(arguments.getString("desc"));
            updateInfo.setUpdateCover(arguments.getString("cover"));
            updateInfo.setAppUrl(arguments.getString("url"));
            updateInfo.setUpdateTitle(arguments.getString("title"));
            updateInfo.setLocalPath(arguments.getString("path"));
        }
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        contentView = view;
        // bindViews must come first because the listeners and initShow use the view fields it
        // sets.
        bindViews(view);
        bindUpdateButtons();
        initShow();
        logPageExposure();
    }

    /** The page's root view. */
    protected View contentView;

    /** Hook for the page's own exposure log once it shows. */
    public void logPageExposure() {
    }

    /** Whether the host hides its title bar over this page. */
    public boolean isTitleBarHidden() {
        return true;
    }

    public void bindViews(View view){
        upgradeContent = view.findViewById(R.id.update_container);
        UIUtil.setViewRoundedCorner(upgradeContent, DimenUtil.dp2px(getContext(), 16));
        coverView = view.findViewById(R.id.update_cover);
        titleView = view.findViewById(R.id.update_title);
        messageView = view.findViewById(R.id.update_desc);
        cancelButton = view.findViewById(R.id.update_go_or_not);
        confirmButton = view.findViewById(R.id.update_update);

        // The stubs are kept until a click inflates them; ViewStub.inflate replaces the stub in
        // the hierarchy and returns the new view.
        forceUpdateVS = view.findViewById(R.id.update_force_vs);
        netWorkCheckVS = view.findViewById(R.id.update_network_vs);
    }

    private ViewStub forceUpdateVS;
    private ViewStub netWorkCheckVS;

    public void bindUpdateButtons() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitUpdateLogic();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Wi-Fi the download starts straight away; otherwise the network panel asks
                // first, and its buttons lead to the same exit or download paths as the main
                // buttons.
                boolean isWifi = NetworkUtils.isWiFiMobileNetwork(getContext());
                if (!isWifi) {
                    // If the layout has no network stub, a click off Wi-Fi does nothing.
                    if (netWorkCheckVS != null) {
                        upgradeContent.setVisibility(View.GONE);
                        netWorkCheckContainer = netWorkCheckVS.inflate();
                        UIUtil.setViewRoundedCorner(netWorkCheckContainer, DimenUtil.dp2px(getContext(), 16));
                        netWorkCheckContainer.findViewById(R.id.network_cancel).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        exitUpdateLogic();
                                    }
                                }
                        );
                        netWorkCheckContainer.findViewById(R.id.network_confirm).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showUpdateLoading();
                                    }
                                }
                        );
                    }
                } else {
                    showUpdateLoading();
                }
            }
        });
    }

    public void showUpdateLoading() {
        // Only optional updates get the toast, because a forced update shows its own progress
        // panel instead.
        if (updateInfo != null && !updateInfo.isForceUpdate()) {
            FansToastUtil.showTips(getResources().getString(R.string.toast_app_is_downloading));
        }
        if (updateInfo != null) {
            // When a package is already on disk, it is installed directly and the page closes,
            // skipping the log and the download.
            if(!TextUtils.isEmpty(updateInfo.getLocalPath())){
                InstallUtil.installApk(getContext(), updateInfo.getLocalPath());
                getActivity().onBackPressed();
                return;
            }
            logUpgradeExposure();
            // The download is requested before the progress panel and listener are set up.
            UpgradeManager.getInstance().tryUpdateApp(updateInfo);
            if (updateInfo.isForceUpdate()) {
                // The forced panel replaces both the main card and any network panel that is
                // showing.
                if (forceUpdateVS != null) {
                    if (netWorkCheckContainer != null) {
                        netWorkCheckContainer.setVisibility(View.GONE);
                    }
                    upgradeContent.setVisibility(View.GONE);
                    forceUpdateContainer = forceUpdateVS.inflate();
                    UIUtil.setViewRoundedCorner(forceUpdateContainer, DimenUtil.dp2px(getContext(), 16));
                    forceUpdateProgress = forceUpdateContainer.findViewById(R.id.update_title_progress);
                    forceUpdateInstall = forceUpdateContainer.findViewById(R.id.update_to_install);
                    forceUpdateInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag stays empty until onSuccess stores a path, so a click before
                            // the download finishes installs nothing.
                            String localPath = (String) forceUpdateInstall.getTag(R.id.fansUpdatePath);
                            if (!TextUtils.isEmpty(localPath)) {
                                InstallUtil.installApk(getContext(), localPath);
                            }
                        }
                    });
                }
                // The listener stays registered until onSuccess or onFailed removes it.
                UpgradeManager.getInstance().addDownLoadStatus(new IUpgrade.IUpdateStatusListener() {
                    @Override
                    public void onStart() {
                        if (forceUpdateProgress != null) {
                            // The percent format string is filled with an int, 0 at start; for
                            // example, onProgress(42) writes the same format with 42.
                            forceUpdateProgress.setText(String.format(BaseUtil.getBaseContext().getString(R.string.percent), 0));
                        }
                    }

                    @Override
                    public void onProgress(int percent) {
                        if (forceUpdateProgress != null) {
                            forceUpdateProgress.setText(String.format(BaseUtil.getBaseContext().getString(R.string.percent), percent));
                        }
                    }

                    @Override
                    public void onSuccess(String path) {
                        UpgradeManager.getInstance().removeDownLoadStatus(this);
                        // With an empty path the install button is left unchanged, so nothing can
                        // be installed from this panel.
                        if (!TextUtils.isEmpty(path)) {
                            forceUpdateInstall.setEnabled(true);
                            forceUpdateInstall.setTextColor(Color.WHITE);
                            forceUpdateInstall.setTag(R.id.fansUpdatePath, path);
                        }
                    }

                    @Override
                    public void onFailed() {
                        UpgradeManager.getInstance().removeDownLoadStatus(this);
                    }
                });
            } else {
                // For an optional update the page closes right after the download is requested.
                getActivity().onBackPressed();
            }
        } else {
            // Without update info there is nothing to download, so the page backs out.
            getActivity().onBackPressed();
        }
    }

    public void initShow() {
        // A layout without the cancel button is treated like missing info, and the page closes.
        if (updateInfo != null && cancelButton != null) {
            refreshUpdateViews();
        } else {
            getActivity().onBackPressed();
        }
    }

    public void refreshUpdateViews() {
        // An empty local path means nothing is downloaded yet, so the download prompt is shown;
        // otherwise the install prompt is shown.
        if(TextUtils.isEmpty(updateInfo.getLocalPath())){
            initDownLoadInfo();
        } else {
            initInstallInfo();
        }
    }

    /** The click log of the update choice. */
    public void logUpgradeExposure() {
        // Forced and optional updates log under different ids so the two prompts can be told
        // apart.
        if (updateInfo.isForceUpdate()) {
            SpmManager.click(cancelButton, "a2811.b36481.c93610.d193875");
        } else {
            SpmManager.click(cancelButton, "a2811.b36481.c93611.d193873");
        }
    }

    /** The exposure log of the prompt's buttons. */
    public void logUpgradeViewExposure() {
        if (updateInfo.isForceUpdate()) {
            SpmManager.expose(messageView, "a2811.b36481.c93610");
            SpmManager.expose(messageView, "a2811.b36481.c93610.d193874");
            SpmManager.expose(messageView, "a2811.b36481.c93610.d193875");
        } else {
            SpmManager.expose(messageView, "a2811.b36481.c93611");
            SpmManager.expose(messageView, "a2811.b36481.c93611.d193872");
            SpmManager.expose(messageView, "a2811.b36481.c93611.d193873");
        }
    }

    private void initDownLoadInfo() {
        // Button exposure is logged only for the download prompt, not for the install prompt.
        logUpgradeViewExposure();
        if (updateInfo.isForceUpdate()) {
            // For a forced update the cancel button closes the app, matching exitUpdateLogic,
            // which kills the process.
            cancelButton.setText(R.string.update_close_app);
        } else {
            cancelButton.setText(R.string.know);
        }
        String logic = updateInfo.getUpdateMsg();
        // An empty message hides the text view instead of leaving a blank line.
        if (!TextUtils.isEmpty(logic)) {
            messageView.setText(logic);
        } else {
            messageView.setVisibility(View.GONE);
        }
        String updateTitile = updateInfo.getUpdateTitle();
        // An empty title leaves whatever text the layout gives the title view.
        if (!TextUtils.isEmpty(updateTitile)) {
            titleView.setText(updateTitile);
        }
        // The cover is optional: it is shown only when a URL is present and hidden otherwise.
        if (coverView != null) {
            String coverUrl = updateInfo.getUpdateCover();
            if (!TextUtils.isEmpty(coverUrl)) {
                coverView.setImageUrl(coverUrl);
                coverView.setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
            }
        }
    }

    private void initInstallInfo() {
        // Confirming on this prompt reaches showUpdateLoading, which installs the known local path
        // instead of downloading.
        titleView.setText(R.string.update_install_title);
        if(TextUtils.isEmpty(updateInfo.getUpdateMsg())){
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(updateInfo.getUpdateMsg());
        }
        cancelButton.setText(R.string.know);
        confirmButton.setText(R.string.update_go_install);
    }

    private void exitUpdateLogic() {
        // A forced update cannot be put off, so declining logs the click and kills the app's own
        // process.
        if (updateInfo != null && updateInfo.isForceUpdate()) {
            SpmManager.click(cancelButton, "a2811.b36481.c93610.d193874");
            Process.killProcess(Process.myPid());
        } else {
            onRemindDismissed();
        }
    }

    /** The user put an optional update off: the prompt closes. */
    public void onRemindDismissed() {
        SpmManager.click(cancelButton, "a2811.b36481.c93611.d193872");
        getActivity().onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true swallows the back press during a forced update, so the prompt cannot be
        // dismissed that way.
        if (updateInfo != null && updateInfo.isForceUpdate()) {
            return true;
        }
        // For optional updates the page is faded to transparent, and false lets the host carry on
        // with its own back handling.
        mContentView.setAlpha(0f);
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.upgrade_main_fragment;
    }

    @Override
    public String getPageSpmId() {
        // The page id that the exposure and click ids above extend.
        return "a2811.b36481";
    }

    @Override
    public boolean isTrackPage() {
        return true;
    }
}
