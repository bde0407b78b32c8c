package com.beldanex.fans.biz.update;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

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
    private View infoContentView;

    private FansImageView coverView;

    private TextView titleView;

    private TextView descView;

    private TextView updateOpUpdateNoView;

    private TextView updateOpUpdateView;

    private View netWorkCheckContainer;
    private View forceUpdateContainer;

    private TextView forceUpdateInstall;

    private TextView forceUpdateProgress;

    private AppUpgradeInfo appUpgradeInfo;

    @Override
    public void onParseArguments(Bundle arguments) {
        super.onParseArguments(arguments);
        if (arguments == null) {
            getActivity().onBackPressed();
        } else {
            if (arguments.get("upgradeInfo") != null) {
                appUpgradeInfo = (AppUpgradeInfo) arguments.get("upgradeInfo");
            } else {
                // Enum.valueOf throws if "bizCode" is missing or does not match an UPGRADE_TYPE
                // constant.
                appUpgradeInfo = new AppUpgradeInfo(AppUpgradeInfo.UPGRADE_TYPE.valueOf(arguments.getString("bizCode")));
                appUpgradeInfo.setVersionCode(arguments.getString("version"));
                appUpgradeInfo.setUpdateMsg(arguments.getString("desc"));
                appUpgradeInfo.setUpdateCover(arguments.getString("cover"));
                appUpgradeInfo.setAppUrl(arguments.getString("url"));
                appUpgradeInfo.setUpdateTitle(arguments.getString("title"));
                appUpgradeInfo.setLocalPath(arguments.getString("path"));
            }
        }
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        initView(view);
        initEvent();
        initShow();
    }

    public void initView(View view){
        infoContentView = view.findViewById(R.id.update_container);
        UIUtil.setViewRoundedCorner(infoContentView, DimenUtil.dp2px(getContext(), 16));
        coverView = view.findViewById(R.id.update_cover);
        titleView = view.findViewById(R.id.update_title);
        descView = view.findViewById(R.id.update_desc);
        updateOpUpdateNoView = view.findViewById(R.id.update_go_or_not);
        updateOpUpdateView = view.findViewById(R.id.update_update);

        forceUpdateVS = view.findViewById(R.id.update_force_vs);
        netWorkCheckVS = view.findViewById(R.id.update_network_vs);
    }

    private ViewStub forceUpdateVS;
    private ViewStub netWorkCheckVS;

    public void initEvent() {
        updateOpUpdateNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitUpdateLogic();
            }
        });
        updateOpUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off Wi-Fi, the info panel is swapped for a network prompt. Its confirm button
                // leads to the same goUpdate as the Wi-Fi path.
                boolean isWifi = NetworkUtils.isWiFiMobileNetwork(getContext());
                if (!isWifi) {
                    if (netWorkCheckVS != null) {
                        infoContentView.setVisibility(View.GONE);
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
                                        goUpdate();
                                    }
                                }
                        );
                    }
                } else {
                    goUpdate();
                }
            }
        });
    }

    /**
     * Starts the upgrade. An already-downloaded package is installed directly. Otherwise the
     * download runs through UpgradeManager. A forced update keeps this screen up with a progress
     * panel, and an optional update closes it.
     */
    private void goUpdate() {
        if (appUpgradeInfo != null && !appUpgradeInfo.isForceUpdate()) {
            FansToastUtil.showTips(getResources().getString(R.string.toast_app_is_downloading));
        }
        if (appUpgradeInfo != null) {
            // A local path means the package is already on disk, so it goes straight to install
            // and tracks no click.
            if(!TextUtils.isEmpty(appUpgradeInfo.getLocalPath())){
                InstallUtil.installApk(getContext(), appUpgradeInfo.getLocalPath());
                getActivity().onBackPressed();
                return;
            }
            if (appUpgradeInfo.isForceUpdate()) {
                SpmManager.click(updateOpUpdateNoView, "a2811.b36481.c93610.d193875");
            } else {
                SpmManager.click(updateOpUpdateNoView, "a2811.b36481.c93611.d193873");
            }
            // The download is requested before the progress panel and the listener exist, so the
            // panel may first show progress only on a later callback.
            UpgradeManager.getInstance().tryUpdateApp(appUpgradeInfo);
            if (appUpgradeInfo.isForceUpdate()) {
                if (forceUpdateVS != null) {
                    if (netWorkCheckContainer != null) {
                        netWorkCheckContainer.setVisibility(View.GONE);
                    }
                    infoContentView.setVisibility(View.GONE);
                    forceUpdateContainer = forceUpdateVS.inflate();
                    UIUtil.setViewRoundedCorner(forceUpdateContainer, DimenUtil.dp2px(getContext(), 16));
                    forceUpdateProgress = forceUpdateContainer.findViewById(R.id.update_title_progress);
                    forceUpdateInstall = forceUpdateContainer.findViewById(R.id.update_to_install);
                    forceUpdateInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is set only in onSuccess, so clicks before the download
                            // finishes do nothing.
                            String localPath = (String) forceUpdateInstall.getTag(R.id.fansUpdatePath);
                            if (!TextUtils.isEmpty(localPath)) {
                                InstallUtil.installApk(getContext(), localPath);
                            }
                        }
                    });
                }
                // The listener stays registered until onSuccess removes it. onFailed does not
                // remove it, so after a failure it keeps receiving callbacks.
                UpgradeManager.getInstance().addDownLoadStatus(new IUpgrade.IUpdateStatusListener() {
                    @Override
                    public void onStart() {
                        // forceUpdateProgress stays null when forceUpdateVS was null, so every
                        // progress update checks it first.
                        if (forceUpdateProgress != null) {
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
                        // The listener removes itself first, so it runs at most once per
                        // successful download.
                        UpgradeManager.getInstance().removeDownLoadStatus(this);
                        if (!TextUtils.isEmpty(path)) {
                            forceUpdateInstall.setEnabled(true);
                            forceUpdateInstall.setTextColor(Color.WHITE);
                            // The downloaded path is kept as a tag on the install button. The
                            // button's click handler reads it back and does nothing while it is
                            // empty.
                            forceUpdateInstall.setTag(R.id.fansUpdatePath, path);
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            } else {
                getActivity().onBackPressed();
            }
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Needs both the parsed info and the inflated views. With either missing, the screen closes.
     * An empty local path shows the download texts, and a set one shows the install texts.
     */
    public void initShow() {
        if (appUpgradeInfo != null && updateOpUpdateNoView != null) {
            if(TextUtils.isEmpty(appUpgradeInfo.getLocalPath())){
                initDownLoadInfo();
            } else {
                initInstallInfo();
            }
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * The button labels and exposure tracking depend on whether the update is forced. The
     * description and cover are hidden when empty, while an empty title leaves the layout's
     * default text.
     */
    private void initDownLoadInfo() {
        if (appUpgradeInfo.isForceUpdate()) {
            updateOpUpdateNoView.setText(R.string.update_close_app);
            SpmManager.expose(descView, "a2811.b36481.c93610");
            SpmManager.expose(descView, "a2811.b36481.c93610.d193874");
            SpmManager.expose(descView, "a2811.b36481.c93610.d193875");
        } else {
            updateOpUpdateNoView.setText(R.string.know);
            SpmManager.expose(descView, "a2811.b36481.c93611");
            SpmManager.expose(descView, "a2811.b36481.c93611.d193872");
            SpmManager.expose(descView, "a2811.b36481.c93611.d193873");
        }
        String logic = appUpgradeInfo.getUpdateMsg();
        if (!TextUtils.isEmpty(logic)) {
            descView.setText(logic);
        } else {
            descView.setVisibility(View.GONE);
        }
        String updateTitile = appUpgradeInfo.getUpdateTitle();
        if (!TextUtils.isEmpty(updateTitile)) {
            titleView.setText(updateTitile);
        }
        if (coverView != null) {
            String coverUrl = appUpgradeInfo.getUpdateCover();
            if (!TextUtils.isEmpty(coverUrl)) {
                coverView.setImageUrl(coverUrl);
                coverView.setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Install mode always uses the fixed install title. An empty message hides the description.
     */
    private void initInstallInfo() {
        titleView.setText(R.string.update_install_title);
        if(TextUtils.isEmpty(appUpgradeInfo.getUpdateMsg())){
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(appUpgradeInfo.getUpdateMsg());
        }
        updateOpUpdateNoView.setText(R.string.know);
        updateOpUpdateView.setText(R.string.update_go_install);
    }

    /**
     * Declining a forced update ends the whole app process. Declining an optional update only
     * closes this screen.
     */
    private void exitUpdateLogic() {
        if (appUpgradeInfo != null && appUpgradeInfo.isForceUpdate()) {
            SpmManager.click(updateOpUpdateNoView, "a2811.b36481.c93610.d193874");
            // The click is tracked before the process is killed. Anything queued after this line
            // never runs.
            Process.killProcess(Process.myPid());
        } else {
            SpmManager.click(updateOpUpdateNoView, "a2811.b36481.c93611.d193872");
            getActivity().onBackPressed();
        }
    }

    /**
     * During a forced update, returning true consumes back presses, so the user can leave only by
     * updating or through exitUpdateLogic, which kills the process.
     */
    @Override
    public boolean onBackPressed() {
        if (appUpgradeInfo != null && appUpgradeInfo.isForceUpdate()) {
            return true;
        }
        // The content is hidden before the host handles the back press, so the dialog does not
        // stay visible while it closes.
        mContentView.setAlpha(0f);
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.upgrade_main_fragment;
    }

    @Override
    public String getPageSpmId() {
        return "a2811.b36481";
    }

    @Override
    public boolean isTrackPage() {
        return true;
    }
}
