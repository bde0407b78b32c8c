/*
 * Shows a screen asking the user to upgrade, whose button runs a version check and then shows the
 * upgrade guide for the info that comes back.
 */
package com.beldanex.fans.pagerouter;

import android.os.Bundle;
import android.view.View;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansUTFragment;
import com.beldanex.fans.biz.update.UpgradeManager;
import com.beldanex.kui.ProgressDialog;

public class GuideUpgradeFragment extends FansUTFragment {
    private View upgradeView;
    private ProgressDialog progressDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.fallback_guide_upgrade_layout;
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        setTitle(requireActivity().getString(R.string.fallback_guide_upgrade_title));
        upgradeView = mContentView.findViewById(R.id.guide_upgrade_btn);
        progressDialog = new ProgressDialog(requireActivity());
        // The button becomes unclickable and a progress dialog is shown until the check calls
        // back, so a second tap cannot start an overlapping check; the callback restores both
        // before showing the guide.
        upgradeView.setOnClickListener(v->{
            upgradeView.setClickable(false);
            progressDialog.show();
            UpgradeManager.getInstance().checkVersionUpdate(appUpgradeInfo -> {
                upgradeView.setClickable(true);
                progressDialog.dismiss();
                UpgradeManager.getInstance().showUpdateGuide(appUpgradeInfo);
            },true);
        });
    }
}
