/*
 * One choice of a category filter group: the label shown in the dropdown and the code reported as
 * the group's selected value.
 */
package com.beldanex.fans.uiwidget.filter;

public class CategoryItem {
    private String name;
    private String code;

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return name;
    }

    public String getValue() {
        return code;
    }
}
