/*
 * Renders a text-only settings row. The row's title text goes into the item_tips TextView, while
 * tips, icons, style and check state are ignored. A tap on the row goes to the presenter's
 * onItemClick.
 */
package com.beldanex.fans.biz.settings.list.view;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.listcontrol.mvp.BaseView;
import com.beldanex.fans.biz.settings.list.contract.SetItem;

public class SetTipsView extends BaseView<SetItem.Presenter> implements SetItem.View<SetItem.Presenter>, View.OnClickListener {
    private TextView title;

    public SetTipsView(View renderView) {
        super(renderView);
        initView();
    }

    public void initView() {
        title = renderView.findViewById(R.id.item_tips);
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
        // Icon arguments are dropped, so only the row's title text shows.
        title.setText(text);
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
