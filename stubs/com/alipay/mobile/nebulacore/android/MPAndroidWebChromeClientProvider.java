// Stand-in for the H5 container's provider of the system chrome client of a page.
package com.alipay.mobile.nebulacore.android;

import com.alipay.mobile.nebula.webview.APWebChromeClient;
import com.alipay.mobile.nebula.webview.APWebView;

public interface MPAndroidWebChromeClientProvider {
    AndroidWebChromeClient generateAndroidWebChromeClient(APWebView webView, APWebChromeClient client);
}
