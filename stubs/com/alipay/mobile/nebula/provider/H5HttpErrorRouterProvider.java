// Stand-in for the H5 container's HTTP error router: may show its own page for an HTTP error.
package com.alipay.mobile.nebula.provider;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.webview.APWebView;

public interface H5HttpErrorRouterProvider {
    /** True when the provider handled the error itself. */
    boolean enableRoute(APWebView webView, H5Page h5page, int errorCode, String url);
}
