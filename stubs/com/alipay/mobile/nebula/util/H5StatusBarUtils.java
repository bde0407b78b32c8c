// Stand-in for the H5 container's status-bar helper: the system status bar height.
package com.alipay.mobile.nebula.util;

import android.content.Context;

public class H5StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
