/*
 * Static helper that returns a SupportActivityHelper's activity by calling its getActivity.
 */
package com.beldanex.fans.basic.container.activity;

import android.app.Activity;

public final class SupportActivityHelperDefaults {
    public static Activity getActivityDefault(SupportActivityHelper _this) {
        return _this.getActivity();
    }
}
