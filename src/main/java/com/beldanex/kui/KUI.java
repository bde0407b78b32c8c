/*
 * Stores a static Context from init and converts dp to whole pixels with its display density,
 * rounding by adding 0.5 before truncating.
 */
package com.beldanex.kui;

import android.content.Context;

public class KUI {

    private static Context context;

    public static void init(Context context){
        KUI.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static int DP(int dp){
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
