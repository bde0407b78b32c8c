// Stand-in for the mPaaS multimedia SDK's APDisplayer: receives a loaded image for a view.
package com.alipay.android.phone.mobilecommon.multimedia.graphics;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface APDisplayer {
    void display(View targetView, Drawable drawable, String source);
}
