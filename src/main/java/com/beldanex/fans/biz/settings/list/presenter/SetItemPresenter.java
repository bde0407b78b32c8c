/*
 * Binds one SettingValueData row to the row view it was built with. init copies title, tips with
 * their icons, style extras and switch state into the view. Clicks and switch changes from the
 * view go back to listeners stored on the row, and each listener receives the row itself. init
 * must run first, since every callback reads valueData.
 */
package com.beldanex.fans.biz.settings.list.presenter;

import android.view.View;
import android.widget.Switch;

import com.beldanex.fans.basic.listcontrol.data.IValue;
import com.beldanex.fans.basic.listcontrol.mvp.BasePresenter;
import com.beldanex.fans.biz.settings.list.SettingValueData;
import com.beldanex.fans.biz.settings.list.contract.SetItem;
import com.beldanex.fans.biz.settings.list.model.SetItemModel;
import com.beldanex.fans.biz.settings.list.view.SetItemView;
import com.beldanex.fans.biz.settings.list.view.SetTipsView;
import com.beldanex.fans.biz.settings.list.view.SetVersionView;
import com.beldanex.fans.biz.settings.list.view.SwitchItemView;

public class SetItemPresenter extends BasePresenter<SetItem.Model, SetItem.View, IValue> implements SetItem.Presenter<SetItem.Model, IValue> {
    /**
     * Assigned only in init, when the model passed there is a SettingValueData.
     */
    protected SettingValueData valueData;

    public SetItemPresenter(String source, String model, View view) {
        super(source, model, view);
    }

    public SetItemPresenter(SetItemModel setModel, SetItemView control) {
        super(setModel, control);
    }

    public SetItemPresenter(SetItemModel setModel, SetVersionView control) {
        super(setModel, control);
    }

    public SetItemPresenter(SetItemModel setModel, SetTipsView control) {
        super(setModel, control);
    }

    public SetItemPresenter(SetItemModel setModel, SwitchItemView control) {
        super(setModel, control);
    }

    @Override
    public SetItem.Model createModel(IValue model, String modelKey) {
        return super.createModel(model, modelKey);
    }

    @Override
    public void init(IValue model) {
        super.init(model);
        if (model instanceof SettingValueData) {
            valueData = (SettingValueData) model;
        }
        // Icons go as two varargs, so SetItemView updates both left and right slots; the -1
        // defaults end up hidden.
        mView.setItemTitle(valueData.getTitle(), valueData.getTitleLeftIcon(), valueData.getTitleRightIcon());
        mView.setItemTips(valueData.getTips(), valueData.getTipsLeftIcon(), valueData.getTipsRightIcon());

        mView.setItemStyle(valueData.extraData);

        // Switch.setChecked fires no change callback when the state is already equal, so the
        // ignore flag is cleared here because no callback would reach it. When the states differ,
        // the flag is kept for the callback that setChecked is about to trigger.
        if (mView.isItemChecked() == valueData.isChecked()) {
            valueData.setIgnoresSwitchCheckedChange(false);
        }
        mView.setItemChecked(valueData.isChecked());
    }

    @Override
    public void onItemClick(android.view.View view) {
        // Rows without a listener ignore the tap.
        if (valueData.getItemClick() != null) {
            valueData.getItemClick().onClick(view, valueData);
        }
    }

    @Override
    public void onRightTipClick(android.view.View view) {
        if (valueData.getTipsClick() != null) {
            valueData.getTipsClick().onClick(view, valueData);
        }
    }

    @Override
    public void onSwitchValueChanged(Switch switchButton, boolean isChecked) {
        if (valueData.getSwitchCheckedChangeListener() != null) {
            valueData.getSwitchCheckedChangeListener().onCheckedChanged(switchButton, isChecked, valueData);
        }
    }
}
