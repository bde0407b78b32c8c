// Stand-in for the H5 container's loading-view provider key (the app sets an H5LoadingView under it).
package com.alipay.mobile.nebula.provider;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public interface H5LoadingViewProvider {
    View getContentView(Activity activity, Bundle params);
}
