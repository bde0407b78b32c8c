package com.beldanex.fans.biz.main.bottom;

import android.view.View;

/**
 * One tab view of HomeTabBar: a text tab (HomeBottomTabView) or an image-only tab
 * (HomeBottomImgTabView), bound to its tab model and highlighted through setChoose.
 */
public interface HomeTabModelView {
    void initView();

    void bindData(HomeBottomTabView.HomeTabModel tabModel);

    void setChoose(boolean isChoose);

    View getView();
}
