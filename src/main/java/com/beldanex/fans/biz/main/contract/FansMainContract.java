/*
 * The presenter builds the tab list in getHomeTabs and returns it through onTabsInfo; the view
 * supplies the Context used for colours.
 */
package com.beldanex.fans.biz.main.contract;

import android.content.Context;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;
import com.beldanex.fans.biz.main.bottom.HomeBottomTabView;

import java.util.List;

public interface FansMainContract {
    interface Presenter extends BasePresenter<View> {
        void getHomeTabs();
    }

    interface View extends BaseView {
        void onTabsInfo(List<HomeBottomTabView.HomeTabModel> homeTabModels);

        Context getContext();
    }
}
