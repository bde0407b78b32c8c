package com.beldanex.fans.basic.container.activity.title;

/**
 * Title bar view that an activity builds in createTitleView and installs as its toolbar's content.
 */
public interface TitleView extends TitleContainer {
}
