// Stand-in for the H5 container's content view around a page's WebView.
package com.alipay.mobile.nebula.view;

import android.view.View;

public interface H5WebContentView {
    View getContentView();
}
