// Stand-in for the H5 container's SSL error decision (proceed or cancel the load).
package com.alipay.mobile.nebula.webview;

public interface APSslErrorHandler {

    void proceed();

    void cancel();
}
