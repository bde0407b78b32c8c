/*
 * Marks a view that owns a lifecycle and can report whether it may still be updated.
 */
package com.beldanex.fans.basic.container.mvp;

import androidx.lifecycle.LifecycleOwner;

public interface BaseView extends LifecycleOwner {

    /**
     * 判断View是否有效(即是否仍处于活动状态)
     * 适用于调用View方法前的判空，防止界面关闭后还在更新UI控件的崩溃情况
     * 如果还位于栈中或者处于活动状态才进行更新UI操作
     *
     * @return 有效性
     */
    boolean isActive();
}
