// Stand-in for the H5 container's navigation menu of a page.
package com.alipay.mobile.nebula.view;

import android.view.View;

public interface H5NavMenuView {
    View getContentView();
}
