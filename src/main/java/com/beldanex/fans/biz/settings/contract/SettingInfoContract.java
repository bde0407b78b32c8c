/*
 * Declares the MVP contract for the settings screens. Presenter methods load one section (general,
 * permissions, notifications, about), and the view receives either a whole Settings object via
 * onGetListInfo or one changed row via onItemUpdate.
 */
package com.beldanex.fans.biz.settings.contract;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;
import com.beldanex.fans.basic.listcontrol.data.IValue;
import com.beldanex.fans.biz.settings.list.SettingValueData;
import com.beldanex.fans.biz.settings.model.Settings;

public interface SettingInfoContract {

    interface View extends BaseView {

        void onGetListInfo(Settings data);

        void onItemUpdate(IValue data);
    }

    interface Presenter extends BasePresenter<View> {

        void getGeneralInfo();

        void getPermissionManager();

        void getNotificationInfo();

        void getAboutInfo();

        /**
         * These actions receive the tapped SettingValueData row itself rather than an id or key.
         */
        void cleanAppCache(SettingValueData item);

        void switchVersionName(SettingValueData item);

        boolean isNotificationEnable();

        void onEnvChanged();
    }
}
