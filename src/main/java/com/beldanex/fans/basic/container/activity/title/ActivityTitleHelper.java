/*
 * Declares how an activity shows or hides its toolbar and gets, replaces or fills its title
 * container.
 */
package com.beldanex.fans.basic.container.activity.title;

public interface ActivityTitleHelper {

    /**
     * 显示标题栏
     */
    public void showToolbar();

    public void hideToolbar();

    public TitleContainer getTitleContainer();

    public <V extends TitleContainer> void setTitleContainer(V customTitleView);

    public void onCreateMenu(TitleContainer titleContainer);

}
