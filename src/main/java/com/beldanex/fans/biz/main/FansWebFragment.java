package com.beldanex.fans.biz.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansBaseFragment;
import com.beldanex.fans.biz.update.H5UpgradeFragment;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.foundation.network.CommonInterceptor;
import com.beldanex.fans.nebula.H5VersionHelper;
import com.beldanex.fans.nebula.PresetAmrPipeline;
import com.mpaas.opensdk.util.ThreadExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One tab page that hosts an H5 page built from the fragment arguments.
 */
public class FansWebFragment extends FansBaseFragment {

    private static final Logger logger = LogManager.getLogger(FansWebFragment.class);

    private H5Page h5Page;

    /** The package version each tab page was loaded with, by app id. */
    public static final Map<String, String> h5Versions = new ConcurrentHashMap<>();

    @Override
    public void onViewInflated(View rootView, @Nullable Bundle savedInstanceState) {
        loadH5Page();
    }


    @Override
    public int getLayoutResId() {
        return R.layout.web_content_layout;
    }

    private void loadH5Page() {
        // If the preset offline package or the UC core is still loading, a background thread waits
        // up to 5 s on each, so up to 10 s in total, then loads the page on the UI thread if the
        // fragment still has its view.
        if (PresetAmrPipeline.S_AMR_LOAD_HOLDER.S_AMR_LOAD_WAITER.needWait()
                || PresetAmrPipeline.S_UC_LOAD_HOLDER.S_UC_CORE_LOAD_WAITER.needWait()) {
            ThreadExecutor.getInstance().submit(() -> {
                PresetAmrPipeline.S_AMR_LOAD_HOLDER.S_AMR_LOAD_WAITER.waitOffline(5 * 1000L);
                PresetAmrPipeline.S_UC_LOAD_HOLDER.S_UC_CORE_LOAD_WAITER.waitOffline(5 * 1000L);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (getView() != null) {
                            loadPageInner();
                        }
                    });
                }
            });

        } else {
            loadPageInner();
        }

    }

    private void loadPageInner() {
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(H5Service.class.getName());
        if (h5Service != null) {
            CommonInterceptor.initH5Interceptor();
            H5Bundle h5Bundle = new H5Bundle();
            h5Bundle.setParams(getArguments());

            h5Page = h5Service.createPage(getActivity(), h5Bundle);
            String appId = getArguments() == null ? null : getArguments().getString("appId");
            if (appId != null) {
                h5Versions.put(appId, H5VersionHelper.getVersion(appId));
                // The home page is shown: from now on a newer home package is offered.
                if ("68687967".equals(appId)) {
                    H5UpgradeFragment.enableUpdateCheck();
                }
            }
            // Returning false keeps the H5 page from closing its host.
            h5Page.setHandler(new H5Page.H5PageHandler() {
                @Override
                public boolean shouldExit() {
                    return false;
                }
            });
            // The page view is added to fill the fragment's root view.
            View view = h5Page.getContentView();
            ((ViewGroup)mContentView).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            logger.error("H5Service is null!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // h5Page stays null until loading finishes, which can be after the first resume when
        // loading had to wait.
        if (h5Page != null) {
            h5Page.sendEvent("h5PageResume", new JSONObject());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (h5Page != null) {
            h5Page.sendEvent("h5PagePause", new JSONObject());
        }
    }

    /**
     * Reloads the tab's page; before the page is created there is nothing to reload.
     */
    public void reload() {
        if (h5Page != null && h5Page.getWebView() != null) {
            h5Page.getWebView().reload();
            // The page now runs the installed package.
            String appId = getArguments() == null ? null : getArguments().getString("appId");
            if (appId != null) {
                h5Versions.put(appId, H5VersionHelper.getVersion(appId));
            }
        }
    }

    /**
     * Returns null until the page has been created.
     */
    public H5Page getH5Page() {
        return h5Page;
    }

}
