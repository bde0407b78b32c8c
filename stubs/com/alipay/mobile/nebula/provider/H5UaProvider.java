// Stand-in for the H5 container's user-agent provider: gets the WebView's UA, returns the page's UA.
package com.alipay.mobile.nebula.provider;

public interface H5UaProvider {
    String getUa(String defaultUa);
}
