/*
 * Lists the hooks a host uses to reach a fragment: forwarding back presses, key events and new
 * intents, and reporting visibility changes.
 */
package com.beldanex.fans.basic.container.fragment;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public interface IBaseFragment {
    Fragment getFragment();

    boolean onBackPressed();

    boolean onKeyDown(KeyEvent event);

    boolean isAdded();

    void onNewIntent(Intent intent);


    /**
     * 可见性改变时的回调
     *
     * @param visible 是否可见
     */
    void onFragmentVisibleChange(boolean visible);
}
