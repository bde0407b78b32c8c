/*
 * Defines a chainable title bar: each setter returns the container so calls can be strung
 * together, while the two getters expose the title text view and the root view to embed. The left
 * container doubles as a back button unless turned off, and child views for either side may be
 * given with or without explicit layout params.
 */
package com.beldanex.fans.basic.container.activity.title;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public interface TitleContainer {

    /**
     * 设置标题
     */
    TitleContainer setTitle(CharSequence title);

    TitleContainer setTitle(int resId);

    /**
     * 设置左边的子视图
     */
    TitleContainer setLeftChildView(View childView);

    /**
     * In DefaultCustomTitleView a null lp leaves the container's default params.
     */
    TitleContainer setLeftChildView(View childView, ViewGroup.LayoutParams lp);

    /**
     * 设置右边的子视图
     */
    TitleContainer setRightChildView(View childView);

    TitleContainer setRightChildView(View childView, ViewGroup.LayoutParams lp);

    /**
     * 设置左边的容器的点击事件
     */
    TitleContainer setOnLeftViewContainerClickListener(View.OnClickListener listener);

    /**
     * 设置右边容器的点击事件
     */
    TitleContainer setOnRightViewContainerClickListener(View.OnClickListener listener);

    /**
     * 点击左容器时默认调用 {@link android.app.Activity#onBackPressed()}
     * 设置点击时是否需要回退
     */
    TitleContainer setNeedBackOnLeftViewContainerClick(boolean needBack);

    /**
     * 左边容器的显示/隐藏，子视图是否隐藏由子视图自身设置决定
     */
    TitleContainer setLeftViewContainerVisibility(int visibility);

    /**
     * 右边容器的显示/隐藏，见 {@link DefaultCustomTitleView#setLeftViewContainerVisibility(int)}
     */
    TitleContainer setRightViewContainerVisibility(int visibility);

    /**
     * 直接返回titleTextView
     */
    TextView getTitleTextView();

    /**
     * 返回标题容器自身
     */
    View getView();

}
