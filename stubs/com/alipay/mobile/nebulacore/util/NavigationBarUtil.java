// Stand-in for the H5 container's navigation-bar helper: the system navigation bar's height and presence.
package com.alipay.mobile.nebulacore.util;

import android.app.Activity;
import android.content.res.Resources;

public class NavigationBarUtil {

    private final Activity activity;

    public NavigationBarUtil(Activity activity) {
        this.activity = activity;
    }

    public int getNavigationBarHeight() {
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public boolean hasNavigationBar() {
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }
}
