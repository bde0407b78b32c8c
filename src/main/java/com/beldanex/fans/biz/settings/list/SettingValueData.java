/*
 * Holds the data for one settings-list row: title and tips text with optional left and right
 * icons, switch state, style extras and click or switch listeners. Most setters return this, so a
 * row is built in one chain and then appended with addToList, which records its index.
 * SetItemPresenter later reads these values into a row view and passes view events back to the
 * stored listeners.
 */
package com.beldanex.fans.biz.settings.list;

import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.basic.listcontrol.data.IValue;
import com.beldanex.fans.basic.listcontrol.data.ValueData;

import java.util.List;

public class SettingValueData extends ValueData {
    String title = null;
    /**
     * -1 means no icon; SetItemView hides an Integer icon that is zero or negative, so these
     * defaults show nothing.
     */
    int titleLeftIcon = -1;
    int titleRightIcon = -1;
    String tips = null;
    int tipsLeftIcon = -1;
    int tipsRightIcon = -1;
    private boolean checked = false;
    private boolean ignoresSwitchCheckedChange = false; // 是否忽略开关按钮的状态的变更
    ItemClickListener itemClick;
    ItemClickListener tipsClick;
    SwitchCheckedChangeListener switchCheckedChangeListener;
    int itemKind; // 具体指代对应的view的类型
    /**
     * Stays -1 until addToList assigns the row's index, and there is no setter.
     */
    int position = -1;

    boolean ignoreClick;

    /**
     * Extras of the row (style keys such as SetItem.View.TIPS_COLOR, "updateInfo").
     */
    public JSONObject extraData;

    public String getTitle() {
        return title;
    }

    public SettingValueData setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getTitleLeftIcon() {
        return titleLeftIcon;
    }

    public SettingValueData setTitleLeftIcon(int titleLeftIcon) {
        this.titleLeftIcon = titleLeftIcon;
        return this;
    }

    public int getTitleRightIcon() {
        return titleRightIcon;
    }

    public SettingValueData setTitleRightIcon(int titleRightIcon) {
        this.titleRightIcon = titleRightIcon;
        return this;
    }

    public String getTips() {
        return tips;
    }

    public SettingValueData setTips(String tips) {
        this.tips = tips;
        return this;
    }

    public int getTipsLeftIcon() {
        return tipsLeftIcon;
    }

    public SettingValueData setTipsLeftIcon(int tipsLeftIcon) {
        this.tipsLeftIcon = tipsLeftIcon;
        return this;
    }

    public int getTipsRightIcon() {
        return tipsRightIcon;
    }

    public SettingValueData setTipsRightIcon(int tipsRightIcon) {
        this.tipsRightIcon = tipsRightIcon;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public SettingValueData setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public boolean isIgnoresSwitchCheckedChange() {
        return ignoresSwitchCheckedChange;
    }

    /**
     * Unlike most setters here this returns void, so it cannot be part of a builder chain.
     */
    public void setIgnoresSwitchCheckedChange(boolean ignoresSwitchCheckedChange) {
        this.ignoresSwitchCheckedChange = ignoresSwitchCheckedChange;
    }

    public ItemClickListener getItemClick() {
        return itemClick;
    }

    public SettingValueData setItemClick(ItemClickListener itemClick) {
        this.itemClick = itemClick;
        return this;
    }

    public ItemClickListener getTipsClick() {
        return tipsClick;
    }

    public SettingValueData setTipsClick(ItemClickListener tipsClick) {
        this.tipsClick = tipsClick;
        return this;
    }

    public SwitchCheckedChangeListener getSwitchCheckedChangeListener() {
        return switchCheckedChangeListener;
    }

    public SettingValueData setSwitchCheckedChangeListener(SwitchCheckedChangeListener switchCheckedChangeListener) {
        this.switchCheckedChangeListener = switchCheckedChangeListener;
        return this;
    }

    public int getItemKind() {
        return itemKind;
    }

    public SettingValueData setItemKind(int itemKind) {
        this.itemKind = itemKind;
        return this;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Appends the row and stores its index as the new size minus one; for example, adding to a
     * list of three rows gives position 3. A null row returns null without touching the list, and
     * a null list returns the row with its position unchanged.
     */
    public static SettingValueData addToList(SettingValueData valueObj, List<IValue> list) {
        if (valueObj == null) return null;
        if (list == null) return valueObj;

        list.add(valueObj);
        valueObj.position = list.size() - 1;
        return valueObj;
    }

    /**
     * Null or empty keys are dropped without effect. The JSONObject is created on first use, so
     * rows without extras keep extraData null, which SetItemView.setItemStyle treats as no style;
     * a repeated key overwrites the earlier value.
     */
    public void putExtraData(String key, Object obj) {
        if (TextUtils.isEmpty(key)) return;
        if (extraData == null) extraData = new JSONObject();
        extraData.put(key, obj);
    }

    /**
     * listener
     */
    public interface ItemClickListener {
        /**
         * The listener receives the row itself, so one handler can serve many rows and read or
         * change the tapped one.
         */
        void onClick(View view, SettingValueData data);
    }

    public interface SwitchCheckedChangeListener {
        void onCheckedChanged(Switch buttonView, boolean isChecked, SettingValueData data);
    }

    public boolean isIgnoreClick() {
        return ignoreClick;
    }

    public SettingValueData setIgnoreClick(boolean ignoreClick) {
        this.ignoreClick = ignoreClick;
        return this;
    }
}
