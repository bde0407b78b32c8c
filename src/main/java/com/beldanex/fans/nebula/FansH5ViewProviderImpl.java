/*
 * Supplies custom title and web content views to the Nebula container, but only for an activity
 * whose launching intent does not set useFansSettingStyle to false. In every other case, and
 * always for the nav menu and pull header, it returns null.
 */
package com.beldanex.fans.nebula;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.view.H5NavMenuView;
import com.alipay.mobile.nebula.view.H5PullHeaderView;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebula.view.H5WebContentView;
import com.beldanex.fans.uiwidget.h5.FansH5ContentView;
import com.beldanex.fans.uiwidget.h5.FansH5TitleView;

public class FansH5ViewProviderImpl implements H5ViewProvider {
    @Override
    public H5TitleView createTitleView(Context context) {
        H5TitleView titleView = null;
        if(isFansSettingStyle(context)){
            titleView = new FansH5TitleView(context);
        }else {
            titleView = null;
        }
        return titleView;
    }

    /**
     * The extra defaults to true, so an activity with no such extra gets the custom views; an
     * application context, or an activity with a null intent, never does.
     */
    private boolean isFansSettingStyle(Context context){
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            if (intent != null) {
                return intent.getBooleanExtra("useFansSettingStyle", true);
            }
        }
        return false;
    }

    @Override
    public H5WebContentView createWebContentView(Context context) {
        H5WebContentView contentView = null;
        if(isFansSettingStyle(context)){
            contentView = new FansH5ContentView(context);
        }else {
            contentView = null;
        }
        return contentView;
    }

    @Override
    public H5NavMenuView createNavMenu() {
        return null;
    }

    @Override
    public H5PullHeaderView createPullHeaderView(Context context, ViewGroup viewGroup) {
        return null;
    }
}
