package com.beldanex.fans.uiwidget.h5;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alipay.mobile.nebula.view.H5WebContentView;
import com.beldanex.fans.biz.IFans;

/**
 * The frame around an H5 page's web view, on the app's dark colour.
 */
public class FansH5ContentView implements H5WebContentView {

    private final FrameLayout contentView;

    public FansH5ContentView(Context context) {
        contentView = new FrameLayout(context);
        contentView.setBackgroundColor(IFans.APP_DEFAULT_COLOR);
    }

    @Override
    public View getContentView() {
        return contentView;
    }
}
