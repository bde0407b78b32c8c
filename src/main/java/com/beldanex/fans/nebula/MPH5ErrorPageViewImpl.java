/*
 * Customizes the Nebula error page. Every error is accepted for custom display, the container's
 * populate path is declined, and errorPageCallback loads a bundled page into the web view. That
 * page is network_error when the response info's original_desc is one of four connectivity errors.
 * Otherwise it is page_not_found, which also covers a null info or one without that key.
 */
package com.beldanex.fans.nebula;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.appcenter.res.H5ResourceManager;
import com.alipay.mobile.nebula.provider.MPH5ErrorPageView;
import com.alipay.mobile.nebula.webview.APWebView;
import com.beldanex.fans.R;

/**
 * Nebula错误页面
 */
public class MPH5ErrorPageViewImpl implements MPH5ErrorPageView {

    @Override
    public boolean enableShowErrorPage(H5Page page, APWebView webView, String failingUrl,
                                       int errorCode, String description, String failingUrl1,
                                       Bundle originalResponseInfo, Object errorObject) {
        return true;
    }

    @Override
    public boolean usePopulateErrorPage(View errorView, String originalFailingUrl, int errorCode,
                                        String originalDesc, Bundle originalResponseInfo, int closeBtnVisibility) {
        return false;
    }

    @Override
    public String populateErrorPage(View errorView, String originalFailingUrl, int errorCode, String originalDesc) {
        return null;
    }


    @Override
    public void errorPageCallback(H5Page h5page, APWebView webView, String failingUrl, int errorCode,
                                  String originalDesc, String failingUrl1, Bundle originalResponseInfo,
                                  Object errorObject) {
        // 网络类错误显示网络错误页, 其余显示 404 页
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        // Loaded first as the fallback, so net::ERR_NAME_NOT_RESOLVED, for example, still gets
        // page_not_found.
        String resPageContent = H5ResourceManager.readRawFromResource(R.raw.page_not_found, context.getResources());
        if(originalResponseInfo != null){
            // A missing or null value yields the empty string, so the switch never gets null and
            // goes to the default case.
            String errorDesc = originalResponseInfo.getString("original_desc","");
            switch (errorDesc){
                case "net::ERR_INTERNET_DISCONNECTED":
                case "net::ERR_NETWORK_CHANGED":
                case "net::ERR_ADDRESS_UNREACHABLE":
                case "net::ERR_CONNECTION_TIMED_OUT":
                    resPageContent = H5ResourceManager.readRawFromResource(R.raw.network_error, context.getResources());
                    break;
                default:
                    break;
            }
        }

        // The failing url serves as both base and history url, so relative links in the bundled
        // page resolve against it.
        webView.loadDataWithBaseURL(failingUrl, resPageContent, "text/html", "utf-8", failingUrl);
    }
}
