/*
 * Base activity that hosts a single fragment of type T. onCreate queues an update check, repairs
 * saved fragment state unless a config switch disables it, and calls super.onCreate. It then
 * builds the fragment from getFragmentClass with getBizExtras as its arguments, finishing the
 * activity if there is no fragment. Next it applies immersive mode and the background and reports
 * lifecycle events to MPTracker. Overridable hooks with defaults decide immersive, toolbar and
 * full-screen behaviour.
 */
package com.beldanex.fans.basic;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alipay.mobile.base.config.ConfigService;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.activity.BaseFragmentActivity;
import com.beldanex.fans.basic.container.fragment.IBaseFragment;
import com.beldanex.fans.basic.util.FansUIUtil;
import com.beldanex.fans.basic.util.FragmentStateFixer;
import com.beldanex.fans.biz.update.UpgradeManager;
import com.mpaas.configservice.adapter.api.MPConfigService;
import com.mpaas.mas.adapter.api.MPTracker;
import com.mpaas.opensdk.util.ThreadExecutor;

public abstract class FansBaseActivity<T extends IBaseFragment> extends BaseFragmentActivity<T> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The version check runs on the ThreadExecutor and is queued on every creation of any
        // subclass.
        ThreadExecutor.getInstance().submit(() -> {
            //更新检查
            UpgradeManager.getInstance().autoCheckVersionUpdate();
        });
        // 默认打开修复，配置开关可以关闭修复
        final ConfigService configService = MPConfigService.getConfigService();
        // The repair is skipped only when the config value equals "true" in any letter case.
        // "TRUE" disables it; null or "false" keeps it.
        if (configService == null) {
            FragmentStateFixer.fixState(this, savedInstanceState);
        } else {
            String v = configService.getConfig("fix_bad_parcelable_exception_disabled");
            if (v == null || !v.equalsIgnoreCase("true")) {
                FragmentStateFixer.fixState(this, savedInstanceState);
            }
        }
        super.onCreate(savedInstanceState);
        // The fragment is set up only after super.onCreate has run.
        setupFragment();
        // 沉浸式显示
        if (needImmersive()) {
            // mTitleContainer comes from the base container activity and is passed along with the
            // toolbar decision.
            FansUIUtil.immersive(this, mTitleContainer, needShowToolBar());
        }
        initFansBg();
        MPTracker.onActivityCreate(this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MPTracker.onActivityWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MPTracker.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MPTracker.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MPTracker.onActivityDestroy(this);
    }

    /**
     * Returns null when the subclass names no fragment class. Otherwise the fragment is built
     * through its no-argument constructor with getBizExtras set as its arguments, and cast to T
     * without a check.
     */
    public T instantiateFragment() {

        if (getFragmentClass() == null) return null;

        return (T) Fragment.instantiate(getContext(), getFragmentClass().getName(), getBizExtras());
    }

    protected void setupFragment() {
        T fragment = instantiateFragment();
        if (fragment != null) {
            replaceFragment(fragment);
        } else {
            // With no fragment to show, the activity closes itself instead of staying empty.
            finish();
        }
    }

    public abstract Class<? extends T> getFragmentClass();

    public boolean needContentShowFullScreen() {
        // By default each need... method delegates to the corresponding newer-style hook below, so
        // a subclass may override either one.
        return isFullScreen();
    }

    public boolean needImmersive() {
        return isImmersive();
    }

    @Override
    public boolean needShowToolBar() {
        return shouldShowToolbar();
    }

    /*
     * Hooks of the newer subclasses. The first ones feed needImmersive, needShowToolBar and
     * needContentShowFullScreen; the others are open hooks that subclasses answer for themselves.
     */
    public boolean isImmersive() {
        return false;
    }

    public boolean isFullScreen() {
        return true;
    }

    public boolean shouldShowToolbar() {
        return isToolbarVisible() || shouldShowTitleBar() || isTitleBarEnabled() || hasTitleBar();
    }

    public boolean isToolbarVisible() {
        return false;
    }

    public boolean shouldShowTitleBar() {
        return false;
    }

    public boolean isTitleBarEnabled() {
        return false;
    }

    public boolean hasTitleBar() {
        return false;
    }

    public int getToolbarHeight() {
        // Returns 0 when there is no action bar.
        return mActionBar != null ? mActionBar.getHeight() : 0;
    }

    public boolean shouldShowNavigationBar() {
        return true;
    }

    public boolean shouldShowBackButton() {
        return true;
    }

    public boolean shouldSkipLogin() {
        return false;
    }

    public boolean isTransparentStatusBar() {
        return false;
    }

    public boolean isLightStatusBar() {
        return false;
    }

    public boolean isSwipeBackEnabled() {
        return false;
    }

    public boolean allowsSwipeBack() {
        return isSwipeBackEnabled();
    }

    public boolean isTranslucent() {
        return false;
    }

    public int getStatusBarColor() {
        return 0;
    }

    /**
     * Does nothing unless the layout contains a view with id activity_main.
     */
    void initFansBg() {
        View view = findViewById(R.id.activity_main);
        if (view != null) {
            view.setBackgroundColor(getFansBgColor());
        }
    }

    public int getFansBgColor() {
        return ContextCompat.getColor(this, R.color.fans_default_bg);
    }
}
