// Stand-in for the mPaaS dynamic-release API: one per process; keeps which released resources
// have been seen in use since they were last applied.
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import android.content.Context;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicReleaseApi {
    private static volatile DynamicReleaseApi instance;
    private final Set<String> coveredResIds = ConcurrentHashMap.newKeySet();

    public static DynamicReleaseApi getInstance(Context context) {
        if (instance == null) {
            synchronized (DynamicReleaseApi.class) {
                if (instance == null) {
                    instance = new DynamicReleaseApi();
                }
            }
        }
        return instance;
    }

    /** The resources were just applied again: they count as not yet seen in use. */
    public void resetSceneCoverage(List<String> resIds) {
        if (resIds != null) {
            coveredResIds.removeAll(resIds);
        }
    }
}
