// Stand-in for the H5 container's dimension helper.
package com.alipay.mobile.nebula.util;

import android.content.Context;

public class H5DimensionUtil {

    public static int getScreenHeight(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }
}
