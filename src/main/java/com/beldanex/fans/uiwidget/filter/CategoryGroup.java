/*
 * One filter group of CategoryFilter: its key (the category reported with each choice), its name,
 * its items and the item the user chose. The header shows the group name until an item other than
 * the default one is chosen, then that item's label.
 */
package com.beldanex.fans.uiwidget.filter;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroup {
    private String groupName;
    private String category;
    private CategoryItem defaultItem;
    private final List<CategoryItem> items = new ArrayList<>();
    private CategoryItem selectedItem;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDefaultItem(CategoryItem defaultItem) {
        this.defaultItem = defaultItem;
    }

    public List<CategoryItem> getItems() {
        return items;
    }

    public String getKey() {
        return category;
    }

    public String getDefaultTitle() {
        return groupName;
    }

    public String getTitle() {
        if (selectedItem == null || selectedItem == defaultItem) {
            return groupName;
        }
        return selectedItem.getLabel();
    }

    public CategoryItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(CategoryItem selectedItem) {
        this.selectedItem = selectedItem;
    }
}
