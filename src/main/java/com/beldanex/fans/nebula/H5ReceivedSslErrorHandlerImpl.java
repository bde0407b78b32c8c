/*
 * Cancels every page load that hits an SSL certificate error, so that page is not shown. A failure
 * while cancelling is logged to the trace logger, not thrown.
 */
package com.beldanex.fans.nebula;

import android.net.http.SslError;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.nebula.provider.H5ReceivedSslErrorHandler;
import com.alipay.mobile.nebula.webview.APSslErrorHandler;
import com.alipay.mobile.nebula.webview.APWebView;

public class H5ReceivedSslErrorHandlerImpl implements H5ReceivedSslErrorHandler {
    @Override
    public void onReceivedSslError(APWebView webView, APSslErrorHandler errorHandler, SslError error) {

        try {
            // 证书校验失败时拒绝加载
            errorHandler.cancel();
        } catch (Throwable thr) {
            LoggerFactory.getTraceLogger().error("H5ReceivedSslErrorHandler", thr);
        }
    }
}
