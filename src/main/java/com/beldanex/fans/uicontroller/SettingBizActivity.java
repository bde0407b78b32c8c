package com.beldanex.fans.uicontroller;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.settings.SettingInfoFragment;

/**
 * Hosts a settings page; the "bizSettingKind" extra picks it (1 notifications, 2 about,
 * 3 permissions, 4 general).
 */
public class SettingBizActivity extends FansBaseActivity<SettingInfoFragment> {

    @Override
    public Class<? extends SettingInfoFragment> getFragmentClass() {
        return SettingInfoFragment.class;
    }
}
