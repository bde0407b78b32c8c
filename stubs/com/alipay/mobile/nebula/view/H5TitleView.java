// Stand-in for the H5 container's title bar of a page.
package com.alipay.mobile.nebula.view;

import android.view.View;

public interface H5TitleView {

    View getContentView();

    void setTitle(String title);

    void setTitleTxtColor(int color);

    void setBackgroundColor(int color);
}
