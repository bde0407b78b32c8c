// Stand-in for the mPaaS AntUI status bar helper: reads the status bar height from the system dimension.
package com.alipay.mobile.antui.utils;

import android.content.Context;

public class AUStatusBarUtil {
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
