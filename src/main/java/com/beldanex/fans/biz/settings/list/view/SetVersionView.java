/*
 * Renders the app version row. The row's title text is shown in the version TextView, while tips,
 * icons, style and check state are ignored. A tap anywhere on the row calls the presenter's
 * onItemClick, so the row's ItemClickListener handles it.
 */
package com.beldanex.fans.biz.settings.list.view;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.listcontrol.mvp.BaseView;
import com.beldanex.fans.biz.settings.list.contract.SetItem;

public class SetVersionView extends BaseView<SetItem.Presenter> implements SetItem.View<SetItem.Presenter>, View.OnClickListener {
    private TextView version;

    public SetVersionView(View renderView) {
        super(renderView);
        initView();
    }

    public void initView() {
        version = renderView.findViewById(R.id.item_app_version);
        renderView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == renderView) {
            mPresenter.onItemClick(v);
        }
    }

    @Override
    public void setItemTitle(String text, Object... icon) {
        // Whatever string the row holds as its title is what appears as the version.
        version.setText(text);
    }

    @Override
    public void setItemTips(String text, Object... icon) {

    }

    @Override
    public void setItemChecked(boolean check) {

    }

    @Override
    public boolean isItemChecked() {
        return false;
    }

    @Override
    public void setItemStyle(JSONObject style) {

    }
}
