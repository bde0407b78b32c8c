// Stand-in for the mPaaS SPM tracker: keeps a view's SPM id on the view as a tag, so later
// click/exposure records of that view can name it.
package com.alipay.android.phone.wallet.spmtracker;

import android.view.View;

public class SpmTracker {
    // A key outside the framework (0x01) and app (0x7f) resource ranges.
    public static final int TAG_SPM_ID = 0x02ff0001;

    public static void setViewSpmTag(View view, String spmId) {
        if (view != null) {
            view.setTag(TAG_SPM_ID, spmId);
        }
    }
}
