// Stand-in for the mPaaS location SDK's helpers: the shortest time between two fixes from AMap,
// and turning an AMap fix into the SDK's own (the AMap stand-in produces none, so there is nothing
// to convert).
package com.alipay.mobilelbs.biz.util;

import android.content.Context;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.amap.api.location.AMapLocation;

public class LBSUtil {
    public static final long DEFAULT_LOCATION_INTERVAL = 30 * 1000L;

    public static LBSLocation convertLocation(Context context, AMapLocation location, int source) {
        return null;
    }
}
