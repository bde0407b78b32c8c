/*
 * Activity lifecycle callback that acts only when an H5Activity is created. It fills in the intent
 * extras the caller did not supply, then applies the app theme, translucent navigation, the H5
 * background and immersive mode. The other lifecycle callbacks do nothing.
 */
package com.beldanex.fans.basic;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.FansUIUtil;
import com.beldanex.fans.basic.util.UIUtil;
import com.beldanex.fans.biz.IFans;
import com.beldanex.fans.uiwidget.h5.FansH5TitleView;

/**
 * 统一 Activity 管理
 */
public class FansActivityManager implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (activity instanceof H5Activity) {
            // "es" defaults to "NO" only when it is missing, so a caller's value is kept.
            if (activity.getIntent().getStringExtra("es") == null) {
                activity.getIntent().putExtra("es", "NO");
            }
            if (!activity.getIntent().hasExtra("transAnimate")) {
                activity.getIntent().putExtra("transAnimate", true);
            }
            // When no "backgroundColor" extra was passed, the default colour is written to both
            // "backgroundColor" and "bc" and also painted on the content view. A caller-supplied
            // "bc" without "backgroundColor" is therefore overwritten.
            if (!activity.getIntent().hasExtra("backgroundColor")) {
                activity.getIntent().putExtra("backgroundColor", IFans.APP_DEFAULT_COLOR);
                activity.getIntent().putExtra("bc", IFans.APP_DEFAULT_COLOR);
                activity.findViewById(android.R.id.content).setBackgroundColor(IFans.APP_DEFAULT_COLOR);
            }
            activity.setTheme(R.style.FansHomeTheme);
            UIUtil.setActivityNavTranslucent(activity);
            FansH5TitleView.initH5ActivityBg(activity, false);
            FansUIUtil.immersive(activity, null, false);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
