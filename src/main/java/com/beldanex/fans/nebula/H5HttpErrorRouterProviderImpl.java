/*
 * Sends HTTP 404 errors in the web view to a bundled not-found page and logs each one; any other
 * error code is left to the container. For a 404 it reports exception_page_not_found with the url,
 * reads the raw page_not_found resource, and loads it with the failing url as both base and
 * history url.
 */
package com.beldanex.fans.nebula;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.appcenter.res.H5ResourceManager;
import com.alipay.mobile.nebula.provider.H5HttpErrorRouterProvider;
import com.alipay.mobile.nebula.webview.APWebView;
import com.beldanex.fans.R;
import com.mpaas.mas.adapter.api.MPLogger;

import java.util.HashMap;
import java.util.Map;

public class H5HttpErrorRouterProviderImpl implements H5HttpErrorRouterProvider {
    @Override
    public boolean enableRoute(APWebView webView, H5Page h5page, int errorCode, String url) {

        if (errorCode != 404) {
            // 不需要处理
            return false;
        }

        loggerEvent(url);

        // 显示本地 404 页面
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        String resPageContent = H5ResourceManager.readRawFromResource(R.raw.page_not_found, context.getResources());
        webView.loadDataWithBaseURL(url, resPageContent, "text/html", "utf-8", url);

        // Returning true marks the 404 as routed here.
        return true;
    }

    private void loggerEvent(String url) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("type", "404");
        args.put("url", url);

        MPLogger.event("exception_page_not_found", args);
    }
}
