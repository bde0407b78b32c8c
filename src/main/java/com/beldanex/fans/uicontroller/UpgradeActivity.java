package com.beldanex.fans.uicontroller;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.update.UpgradeFragment;

/**
 * Hosts the upgrade prompt for the "upgradeInfo" extra that UpgradeManager.showUpdateGuide puts.
 */
public class UpgradeActivity extends FansBaseActivity<UpgradeFragment> {

    @Override
    public Class<? extends UpgradeFragment> getFragmentClass() {
        return UpgradeFragment.class;
    }

    @Override
    public int getThemeResId() {
        return R.style.FansTransNoAnimatorTheme;
    }
}
