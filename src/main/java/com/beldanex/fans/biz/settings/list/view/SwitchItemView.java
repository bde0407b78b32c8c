/*
 * Renders a settings row with a title and a Switch. Every change to the switch's checked state,
 * whether from a user toggle or from setItemChecked, reaches the presenter's onSwitchValueChanged.
 * The presenter's init clears the row's ignore flag beforehand only when no change will fire.
 */
package com.beldanex.fans.biz.settings.list.view;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.listcontrol.mvp.BaseView;
import com.beldanex.fans.biz.settings.list.contract.SetItem;

public class SwitchItemView extends BaseView<SetItem.Presenter> implements SetItem.View<SetItem.Presenter>, CompoundButton.OnCheckedChangeListener {
    private TextView titleView;
    private Switch switchControl;

    public SwitchItemView(View renderView) {
        super(renderView);
        titleView = getRenderView().findViewById(R.id.item_title);
        switchControl = getRenderView().findViewById(R.id.item_switch);
        // The listener is registered once, and setChecked fires it whenever the state changes, so
        // updates made in code reach the presenter as well.
        switchControl.setOnCheckedChangeListener(this);
    }

    @Override
    public void setItemTitle(String text, Object... icon) {
        titleView.setText(text);
    }

    @Override
    public void setItemTips(String text, Object... icon) {

    }

    @Override
    public void setItemStyle(JSONObject style) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The cast holds because the only source registered with this listener is the Switch.
        mPresenter.onSwitchValueChanged((Switch) buttonView, isChecked);
    }

    @Override
    public void setItemChecked(boolean check) {
        switchControl.setChecked(check);
    }

    @Override
    public boolean isItemChecked() {
        return switchControl.isChecked();
    }
}
