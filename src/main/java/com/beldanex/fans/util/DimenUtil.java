/*
 * Converts between dp and pixels using the display density, and reads dimension resources,
 * memoising results in two static LRU caches of 100 entries each. dpToPx and dip2px only forward
 * to dp2px.
 */
package com.beldanex.fans.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.LruCache;

public class DimenUtil
{
    /**
     * Keyed by resource id only; zero results are never stored, so they are looked up again on
     * every call.
     */
    private static LruCache<Integer, Integer> sDimens = new LruCache<>(100);
    private static LruCache<Float, Integer> sDps = new LruCache<>(100);

    public static int dp2px(Context context, float dpValue)
    {
        // The cache key is the dp value alone, so the density seen first is reused by later calls;
        // the lookup also runs before the null check, so a cached value is returned even for a
        // null context.
        Integer value = sDps.get(dpValue);
        if (null != value) {
            return value;
        }
        if (context == null) {
            return 0;
        }
        // 获取当前手机的像素密度
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel: 12 dp at density 2.75 is 33.0,
        // plus 0.5 is 33.5, which casts to 33.
        int ret = (int) (dpValue * scale + 0.5f);
        sDps.put(dpValue, ret);
        return ret;
    }

    public static int dpToPx(Context context, float dpValue)
    {
        return dp2px(context, dpValue);
    }

    public static int dip2px(Context context, float dpValue)
    {
        return dp2px(context, dpValue);
    }

    public static int px2dp(Context context, float pxValue)
    {
        if (context == null)
        {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getDimensionPixelSize(Context context, int resId)
    {
        return getDimensionPixelSize(context, resId, 0);
    }

    public static int getDimensionPixelSize(Context context, int resId, int defaultValue)
    {
        if (context == null)
        {
            return defaultValue;
        }
        Integer value = sDimens.get(resId);
        try {
            if (value == null || value == 0) {
                value = context.getResources().getDimensionPixelSize(resId);
            }
            if (value != 0) {
                sDimens.put(resId, value);
            }
        } catch (Resources.NotFoundException e) {
            value = defaultValue;
        }
        return value;
    }
}
