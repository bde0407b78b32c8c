// Stand-in for the H5 container's resource handler provider: may answer a page's request itself.
package com.alipay.mobile.nebula.resourcehandler;

import android.webkit.WebResourceResponse;

public interface H5ResourceHandler {
    /** A response for the URL, or null to let the page load it from the network. */
    WebResourceResponse shouldInterceptRequest(String url);
}
