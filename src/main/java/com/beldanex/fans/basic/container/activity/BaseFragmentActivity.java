/*
 * Activity that hosts one IBaseFragment in a container view and lets it handle new intents, key
 * presses and back presses first. replaceFragment records the fragment as current and swaps it
 * into the container, so these calls always go to the fragment placed most recently.
 */
package com.beldanex.fans.basic.container.activity;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.fragment.IBaseFragment;

public abstract class BaseFragmentActivity<T extends IBaseFragment> extends BaseTitleActivity {

    public T mBaseFragment;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mBaseFragment != null) {
            mBaseFragment.onNewIntent(intent);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first; the default handling runs only if the fragment returns
        // false.
        if (onFragmentKeyDown(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (this.onFragmentBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public boolean onFragmentBackPressed() {
        return mBaseFragment != null && mBaseFragment.onBackPressed();
    }

    public boolean onFragmentKeyDown(KeyEvent event) {
        return mBaseFragment != null && mBaseFragment.onKeyDown(event);
    }

    private void internalReplaceFragment(Fragment fragment) {
        int containerId = getFragmentContainerId();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        // This commits even after the state has been saved, so the swap can be lost if the
        // activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    public void replaceFragment(T fragment) {
        // The argument must not be null, because getFragment is called on it right after.
        mBaseFragment = fragment;
        Fragment f = mBaseFragment.getFragment();
        internalReplaceFragment(f);
    }

    public int getFragmentContainerId() {
        return R.id.fl_fragment_container;
    }

    public int getLayoutResId() {
        return R.layout.base_single_fragment_activity;
    }
}
