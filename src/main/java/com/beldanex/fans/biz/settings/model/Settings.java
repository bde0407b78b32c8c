/*
 * Describes one settings page: a title fixed at construction, its row items and an int kind tag,
 * with setters that return this so calls chain.
 */
package com.beldanex.fans.biz.settings.model;

import com.beldanex.fans.basic.listcontrol.data.IValue;

import java.util.List;

public class Settings {
    private String      pageTitle;
    private List<IValue> itemList;
    private int settingKind;           //描述设置项

    public Settings(String title) {
        this.pageTitle = title;
    }

    public String getPageTitle() {
        return pageTitle;
    }


    public int getSettingKind() {
        return settingKind;
    }

    public Settings setSettingKind(int kind) {
        this.settingKind = kind;
        return this;
    }

    public List<IValue> getItemList() {
        return itemList;
    }

    /**
     * Stores the caller's list by reference, so rows added to that list afterwards still appear on
     * this page.
     */
    public Settings setItemList(List<IValue> itemList) {
        this.itemList = itemList;
        return this;
    }
}
