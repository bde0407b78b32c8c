// Stand-in for the mPaaS beehive horizontal photo list: an empty horizontal strip (no remote photo source here).
package com.alipay.mobile.beehive.photo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alipay.mobile.beehive.photo.data.PhotoRpcRunnable;

public class HorizontalListViewFactory {
    public static View getHorizontalListView(Context context, PhotoRpcRunnable callback, Bundle extras) {
        LinearLayout strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        return strip;
    }
}
