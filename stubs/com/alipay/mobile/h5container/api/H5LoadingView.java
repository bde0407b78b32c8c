// Stand-in for the H5 container's loading view shown while a page opens.
package com.alipay.mobile.h5container.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class H5LoadingView {

    public abstract View getContentView(Activity activity, Bundle params);

    public void setTitle(String title) {
    }

    public void setIcon(String icon) {
    }

    public void stopLoading(Activity activity) {
    }
}
