/*
 * Hosts the fallback screen shown when a page cannot be opened natively. It picks which fragment
 * to show from the fallback_type intent extra and gives fixed answers to the base activity's
 * theme, immersive, full-screen and toolbar hooks.
 */
package com.beldanex.fans.pagerouter;

import android.content.Intent;
import android.text.TextUtils;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansBaseActivity;

/**
 * @Description 兜底页面，用于处理纯native打开页面失败的兜底场景。
 */
public class FallbackActivity extends FansBaseActivity {
    /**
     * Intent extra key whose string value selects the fragment in getFragmentClass.
     */
    public static final String FALLBACK_TYPE_KEY="fallback_type";
    public static final String FALLBACK_TYPE_PAGE_NOT_FOUND="page_not_found";
    public static final String FALLBACK_TYPE_GUIDE_UPGRADE="guide_upgrade";
    /**
     * Only guide_upgrade maps to GuideUpgradeFragment. A null intent, a missing or empty extra,
     * page_not_found or any unknown value all give PageNotFoundFragment.
     */
    @Override
    public Class getFragmentClass() {
        Intent intent = getIntent();
        if(intent == null){
            return PageNotFoundFragment.class;
        }
        String fallbackType = intent.getStringExtra(FALLBACK_TYPE_KEY);
        if(TextUtils.isEmpty(fallbackType)){
            return PageNotFoundFragment.class;
        }
        switch (fallbackType){
            case FALLBACK_TYPE_GUIDE_UPGRADE:
                return GuideUpgradeFragment.class;
        }
        return PageNotFoundFragment.class;
    }

    @Override
    public int getThemeResId() {
        return R.style.FallbackTheme;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }

    @Override
    public boolean needContentShowFullScreen() {
        return true;
    }

    @Override
    public boolean needShowToolBar() {
        return true;
    }
}
