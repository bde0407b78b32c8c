/*
 * Binds one settings row made of a title, a switch and an optional description with a divider
 * line, behind the SetItem.View contract. The constructor looks up the four child views once from
 * the render view and registers this object as the switch's listener, so the presenter hears about
 * every switch change through onItemClick. Each contract method first offers the call to
 * PatchProxy when patchRedirect is set, and returns the proxy's result instead of running its own
 * body when the proxy reports it as supported.
 */
package com.beldanex.fans.biz.settings.list.view;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONObject;
import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.listcontrol.mvp.BaseView;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.settings.list.contract.SetItem;

public class SetWithDescView extends BaseView<SetItem.Presenter>
        implements SetItem.View<SetItem.Presenter>, CompoundButton.OnCheckedChangeListener {
    public static ChangeQuickRedirect patchRedirect;
    private TextView titleTv;
    private SwitchCompat switchControl;
    private View lineView; // 分割线
    private TextView descTv;

    public SetWithDescView(View renderView) {
        super(renderView);
        titleTv = getRenderView().findViewById(R.id.setting_item_video_content);
        switchControl = getRenderView().findViewById(R.id.setting_item_video_sc);
        lineView = getRenderView().findViewById(R.id.setting_item_video_line);
        descTv = getRenderView().findViewById(R.id.setting_item_video_desc);
        // Because the listener is this view, setItemChecked also reaches onCheckedChanged and the
        // presenter whenever it actually flips the switch, not only user taps.
        switchControl.setOnCheckedChangeListener(this);
    }

    @Override
    public void setItemStyle(JSONObject style) {}

    @Override
    public boolean isItemChecked() {
        if (patchRedirect != null) {
            PatchProxyResult proxyResult =
                    PatchProxy.proxy(new Object[0], this, patchRedirect, false, "3683", new Class[0], Boolean.TYPE);
            if (proxyResult.isSupported) {
                return (Boolean) proxyResult.result;
            }
        }
        return switchControl.isChecked();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (patchRedirect != null) {
            if (PatchProxy.proxy(new Object[]{buttonView, Boolean.valueOf(isChecked)}, this, patchRedirect, false, "3681",
                    new Class[]{CompoundButton.class, Boolean.TYPE}, Void.TYPE).isSupported) {
                return;
            }
        }
        // The presenter receives the button itself, not the isChecked value; the new state can be
        // read back through isItemChecked, which reports switchControl.isChecked().
        mPresenter.onItemClick(buttonView);
    }

    @Override
    public void setItemChecked(boolean checked) {
        if (patchRedirect != null) {
            if (PatchProxy.proxy(new Object[]{Boolean.valueOf(checked)}, this, patchRedirect, false, "3682", new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
                return;
            }
        }
        switchControl.setChecked(checked);
    }

    public void setItemDescription(String description) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{description}, this, patchRedirect, false, "3680", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // When StringUtils.isEmpty reports the description empty, both the text and the divider
        // are hidden, so a row without a description shows no trailing line; any later non-empty
        // text makes both visible again.
        if (StringUtils.isEmpty(description)) {
            descTv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            return;
        }
        descTv.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        descTv.setText(description);
    }

    @Override
    public void setItemTips(String tips, Object... parameter) {}

    @Override
    public void setItemTitle(String title, Object... parameter) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{title, parameter}, this, patchRedirect, false, "3679", new Class[]{String.class, Object[].class}, Void.TYPE).isSupported) {
            return;
        }
        // The format parameters are not applied; the title is displayed exactly as given.
        titleTv.setText(title);
    }
}
