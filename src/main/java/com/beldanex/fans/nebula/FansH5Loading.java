/*
 * Loading view for the H5 container: a blank view in the app's default color that sets the
 * activity background through FansH5TitleView once attached. Title, icon and stop-loading calls do
 * nothing.
 */
package com.beldanex.fans.nebula;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alipay.mobile.h5container.api.H5LoadingView;
import com.beldanex.fans.biz.IFans;
import com.beldanex.fans.uiwidget.h5.FansH5TitleView;

public class FansH5Loading extends H5LoadingView {

    @Override
    public View getContentView(Activity activity, Bundle params) {

        View rootView = new View(activity) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Runs only after the view is attached to a window, not when it is created.
                FansH5TitleView.initH5ActivityBg(activity, false);
            }
        };
        rootView.setBackgroundColor(IFans.APP_DEFAULT_COLOR);
        return rootView;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setIcon(String icon) {

    }

    @Override
    public void stopLoading(Activity activity) {

    }

}
