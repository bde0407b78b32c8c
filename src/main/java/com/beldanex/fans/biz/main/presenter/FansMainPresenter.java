/*
 * Builds the bottom tab list for the main screen and passes it to the view in one onTabsInfo call.
 * Tabs are appended in a fixed order, and each takes the next value of a running counter, so
 * tabIndex always matches list position even when a tab is left out. The discovery tab depends on
 * an online switch whose value is also saved locally. A test tab is added only in debug builds.
 * Nothing happens when no view is attached.
 */
package com.beldanex.fans.biz.main.presenter;

import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.IFans;
import com.beldanex.fans.biz.main.bottom.HomeBottomTabView.HomeTabModel;
import com.beldanex.fans.biz.main.contract.FansMainContract;
import com.beldanex.fans.util.OnlineConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class FansMainPresenter extends BasePresenterImpl<FansMainContract.View> implements FansMainContract.Presenter {
    @Override
    public void getHomeTabs() {
        if (this.mView != null) {
            List<HomeTabModel> homeTabModels = new ArrayList<>();

            // Incremented only for tabs that are actually added. For example, with discovery
            // disabled, collection gets 1 and my gets 2, so the indexes stay contiguous for the
            // layout.
            int homeTabIndex = 0;

            HomeTabModel homeTab = new HomeTabModel(HomeTabModel.ID_HOME);
            Bundle homeTabParameters = new Bundle();
            homeTabParameters.putString("appId", "68687967");
            homeTabParameters.putString("url", "/www/index.html");
            homeTabParameters.putInt("backgroundColor", IFans.APP_DEFAULT_COLOR);
            homeTabParameters.putString("es", "NO");
            homeTab.setTabIndex(homeTabIndex++);
            // Only this tab starts chosen, so the layout first highlights index 0.
            homeTab.setChoose(true)
                    .setTabDefaultIcon(R.drawable.home_main_icon_unselect)
                    .setTabSelectedIcon(R.drawable.home_main_icon_select)
                    .setTitleDefaultColor(ContextCompat.getColor(this.mView.getContext(), R.color.fans_tab_default))
                    .setTitleSelectedColor(Color.WHITE)
                    .setTabTag("h5")
                    .setTabParameters(homeTabParameters)
                    .setTabTitle("首页");
            homeTabModels.add(homeTab);

            // parseBoolean yields true only for the text true, in any case. Any other value,
            // including null, keeps the discovery tab in the list.
            boolean isDiscoveryTabDisabled = Boolean.parseBoolean(OnlineConfigUtil.getValue("home_tab_discovery_disabled", ""));
            SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(BaseUtil.getBaseContext(), "online_config");
            // Stores the value just read under "online_config", so FansMainFragment can compare the
            // next online value with it; a put is only kept once committed.
            sharedPreferencesManager.putBoolean("home_tab_discovery_disabled", isDiscoveryTabDisabled);
            sharedPreferencesManager.commit();

            if (!isDiscoveryTabDisabled) {
                HomeTabModel discoveryTab = new HomeTabModel(HomeTabModel.ID_DISCOVERY);
                Bundle discoveryTabParameters = new Bundle();
                discoveryTabParameters.putString("appId", "68687967");
                discoveryTabParameters.putString("url", "/www/discover.html");
                discoveryTabParameters.putInt("backgroundColor", IFans.APP_DEFAULT_COLOR);
                discoveryTabParameters.putString("es", "NO");
                // Takes index 1 when present; every tab after it shifts up by one.
                discoveryTab.setTabIndex(homeTabIndex++)
                        .setChoose(false)
                        .setTabDefaultIcon(R.drawable.home_discovery_icon_unselect)
                        .setTabSelectedIcon(R.drawable.home_discovery_icon_select)
                        .setTitleDefaultColor(ContextCompat.getColor(this.mView.getContext(), R.color.fans_tab_default))
                        .setTitleSelectedColor(Color.WHITE)
                        .setTabTag("h5")
                        .setTabParameters(discoveryTabParameters)
                        .setTabTitle("发现");
                homeTabModels.add(discoveryTab);
            }

            HomeTabModel collectionTab = new HomeTabModel(HomeTabModel.ID_COLLECTION);
            Bundle collectionTabParameters = new Bundle();
            collectionTabParameters.putString("appId", "68687967");
            collectionTabParameters.putString("url", "/www/collection.html");
            collectionTabParameters.putInt("backgroundColor", IFans.APP_DEFAULT_COLOR);
            collectionTabParameters.putString("es", "NO");
            collectionTab.setTabIndex(homeTabIndex++)
                    .setChoose(false)
                    .setTabDefaultIcon(R.drawable.home_gallery_icon_unselect)
                    .setTabSelectedIcon(R.drawable.home_gallery_icon_select)
                    .setTitleDefaultColor(ContextCompat.getColor(this.mView.getContext(), R.color.fans_tab_default))
                    .setTitleSelectedColor(Color.WHITE)
                    .setTabTag("h5")
                    .setTabParameters(collectionTabParameters)
                    .setTabTitle("藏品");
            homeTabModels.add(collectionTab);

            HomeTabModel myTab = new HomeTabModel(HomeTabModel.ID_MY);
            Bundle myTabParameters = new Bundle();
            myTabParameters.putString("appId", "68687967");
            myTabParameters.putString("url", "/www/myindex_assets.html");
            myTabParameters.putInt("backgroundColor", IFans.APP_DEFAULT_COLOR);
            myTabParameters.putString("es", "NO");
            myTab.setTabIndex(homeTabIndex++)
                    .setChoose(false)
                    .setTabDefaultIcon(R.drawable.home_my_icon_unselect)
                    .setTabSelectedIcon(R.drawable.home_my_icon_select)
                    .setTitleDefaultColor(ContextCompat.getColor(this.mView.getContext(), R.color.fans_tab_default))
                    .setTitleSelectedColor(Color.WHITE)
                    .setTabTag("h5")
                    .setTabParameters(myTabParameters)
                    .setTabTitle("我的");
            homeTabModels.add(myTab);

            if(BaseUtil.isDebug) {
                HomeTabModel testTab = new HomeTabModel(HomeTabModel.ID_TEST);
                // Never marked chosen and given no parameters. Its tag is test rather than h5,
                // unlike every other tab.
                testTab.setTabIndex(homeTabIndex++)
                        .setTabDefaultIcon(R.drawable.home_my_icon_unselect)
                        .setTabSelectedIcon(R.drawable.home_my_icon_select)
                        .setTitleDefaultColor(ContextCompat.getColor(this.mView.getContext(), R.color.fans_tab_default))
                        .setTitleSelectedColor(Color.WHITE)
                        .setTabTag("test")
                        .setTabTitle("测试");
                homeTabModels.add(testTab);
            }

            // Called once with the complete list, so the view never sees a partly built set of
            // tabs.
            this.mView.onTabsInfo(homeTabModels);
        }
    }
}
