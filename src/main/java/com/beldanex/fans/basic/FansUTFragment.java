/*
 * Adds page tracking to FansBaseFragment. When isTrackPage is true, create, resume, pause and
 * destroy are reported to SpmManager under getPageSpmId. Resume, pause, hidden changes and destroy
 * always go to MPTracker, regardless of that flag. Page tracking is off unless a subclass
 * overrides shouldTrackPage or isTrackPage.
 */
package com.beldanex.fans.basic;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.alipay.mobile.monitor.track.TrackPageConfig;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.mpaas.mas.adapter.api.MPTracker;

import java.util.HashMap;

public abstract class FansUTFragment extends FansBaseFragment implements TrackPageConfig {

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTrackPage()) {
            SpmManager.onPageCreate(this, getPageSpmId());
        }
    }

    /**
     * 自动绑定page相关操作
     */
    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        if (isTrackPage()) {
            SpmManager.onPageResume(this, getPageSpmId());
        }
        MPTracker.onFragmentResume(this);
    }


    /**
     * 自动绑定page停留时间等参数
     */
    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        if (isTrackPage()) {
            // The pause report also carries getExtParam, which is null by default.
            SpmManager.onPagePause(this, getPageSpmId(), getExtParam());
        }
        MPTracker.onFragmentPause(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        MPTracker.onFragmentHiddenChanged(this, hidden);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isTrackPage()) {
            SpmManager.onPageDestroy(this);
        }
        MPTracker.onFragmentDestroy(this);
    }

    /**
     * fragment的唯一标识
     */
    @Override
    public String getPageSpmId() {
        // Uses the class name as the page id. Each subclass therefore gets its own id, and all
        // instances of the same class share one.
        return getClass().getName();
    }

    /**
     * {@link TrackPageConfig#isTrackPage()} 为 true时，埋点可见，非补偿; 为false不做pv埋点
     */
    @Override
    public boolean isTrackPage() {
        // Delegates to shouldTrackPage, which returns false by default.
        return shouldTrackPage();
    }

    /**
     * Hook of the newer subclasses for isTrackPage.
     */
    public boolean shouldTrackPage() {
        return false;
    }

    @Override
    public HashMap<String, String> getExtParam() {
        return null;
    }
}
