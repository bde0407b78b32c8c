// Stand-in for the H5 container's page: a system WebView loading the page's URL, the registered plugins of the page,
// and the JS bridge (window.AlipayJSBridge.call(action, params, callback)) that hands the page's calls to them.
// A pushWindow call no plugin takes opens its URL in a new page screen, as the container does itself; the soft
// keyboard showing or hiding goes to the page's plugins as keyboardBecomeVisible/Invisible (keyboardHeight in px).
// A finished page is told to the app by the local broadcast NEBULANOTIFY_page_finished (extra "url"); the app's
// loading view (an H5LoadingView set under H5LoadingViewProvider) covers a page screen's page until it finishes or fails.
package com.alipay.mobile.nebulacore.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bridge;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Context;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5LoadingView;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageData;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.nebula.provider.H5LoadingViewProvider;
import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.provider.H5UrlDownloadProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulacore.appcenter.H5AppProviderImpl;
import com.alipay.mobile.nebulacore.bridge.H5BridgeContextImpl;
import com.alipay.mobile.nebulacore.bridge.H5BridgeImpl;
import com.alipay.mobile.nebulacore.plugin.H5PluginSet;
import com.alipay.mobile.nebulacore.util.KeyboardVisibilityListener;
import com.alipay.mobile.nebulacore.web.H5WebViewClient;
import com.alipay.mobile.nebulacore.web.H5WebViewImpl;

import java.util.concurrent.atomic.AtomicInteger;

public class H5PageImpl implements H5Page {

    private static final String TAG = "H5PageImpl";
    /** Name of the Java object the bridge script posts calls to. */
    static final String JS_INTERFACE = "__nebulaBridge";
    private static final String BRIDGE_JS = "(function(){if(window.AlipayJSBridge)return;var cbs={},n=0;"
        + "window.AlipayJSBridge={call:function(a,p,c){if(typeof p==='function'){c=p;p={};}var id='';"
        + "if(c){id='cb'+(++n);cbs[id]=c;}" + JS_INTERFACE + ".postMessage(a,JSON.stringify(p||{}),id);},"
        + "_invokeJS:function(id,r){var c=cbs[id];if(c){delete cbs[id];c(r);}},"
        + "_fire:function(name,data){var e=document.createEvent('Events');e.initEvent(name,false,false);"
        + "e.data=data;document.dispatchEvent(e);}};"
        + "var r=document.createEvent('Events');r.initEvent('AlipayJSBridgeReady',false,false);"
        + "document.dispatchEvent(r);})();";
    private static final AtomicInteger EVENT_IDS = new AtomicInteger();

    private final H5Context context;
    private final Bundle params;
    private final H5SessionImpl session;
    private final H5PageData pageData = new H5PageData();
    private final H5BridgeImpl bridge;
    private final H5WebViewImpl webView;
    private final H5PluginSet plugins;
    private H5PageHandler handler;
    private H5TitleView titleView;
    private boolean exited;
    private H5LoadingView loadingView;
    private View loadingContent;
    private final KeyboardVisibilityListener keyboardListener;

    public H5PageImpl(Activity activity, Bundle params, H5SessionImpl session) {
        this.context = new H5Context(activity);
        this.params = params;
        this.session = session;
        this.bridge = new H5BridgeImpl(this);
        this.plugins = new H5PluginSet();
        this.webView = new H5WebViewImpl(activity);
        webView.setWebViewClient(new H5WebViewClient(this));
        WebSettings settings = webView.getSettings();
        H5UaProvider uaProvider = H5Utils.getProvider(H5UaProvider.class.getName());
        if (uaProvider != null) {
            settings.setUserAgentString(uaProvider.getUa(settings.getUserAgentString()));
        }
        webView.getWebView().addJavascriptInterface(new JsInterface(), JS_INTERFACE);
        // download links go to the app's download provider, where one is set
        webView.getWebView().setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            H5UrlDownloadProvider downloadProvider = H5Utils.getProvider(H5UrlDownloadProvider.class.getName());
            if (downloadProvider != null) {
                downloadProvider.handleDownload(url, userAgent, contentDisposition, mimeType, contentLength, this);
            }
        });
        String appId = params.getString("appId");
        pageData.setAppId(appId);
        pageData.setAppVersion(appId != null ? H5AppProviderImpl.getInstance().getVersion(appId) : null);
        pageData.setPageUrl(getUrl());
        pageData.setStart(System.currentTimeMillis());
        session.addPage(this);
        H5ServiceImpl.getInstance().onPageCreated(this);
        keyboardListener = new KeyboardVisibilityListener(activity);
        keyboardListener.setListener((visible, height) -> {
            JSONObject keyboard = new JSONObject();
            keyboard.put("keyboardHeight", height);
            dispatch(visible ? "keyboardBecomeVisible" : "keyboardBecomeInvisible", keyboard, null);
        });
        String url = getUrl();
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    /**
     * A call of the page: the action with its JSON params goes to the registered plugins of this page; what the
     * plugin answers through its bridge context reaches the callback. An action no plugin takes is answered
     * with error 1.
     */
    public void dispatch(String action, JSONObject param, H5CallBack callBack) {
        H5Event event = new H5Event(String.valueOf(EVENT_IDS.incrementAndGet()), action, param, this);
        H5BridgeContextImpl bridgeContext = new H5BridgeContextImpl(this, callBack);
        boolean taken;
        try {
            taken = plugins.dispatch(event, bridgeContext);
        } catch (RuntimeException e) {
            H5Log.e(TAG, "plugin failed on " + action, e);
            bridgeContext.sendError(H5Event.Error.UNKNOWN_ERROR.ordinalCode(), String.valueOf(e.getMessage()));
            return;
        }
        if (!taken && "pushWindow".equals(action)) {
            pushWindow(param, bridgeContext);
        } else if (!taken) {
            bridgeContext.sendError(H5Event.Error.NOT_FOUND.ordinalCode(), "no plugin for " + action);
        }
    }

    /** The container's own pushWindow: opens params.url (relative to this page) in a new page screen. */
    private void pushWindow(JSONObject param, H5BridgeContextImpl bridgeContext) {
        String url = param != null ? param.getString("url") : null;
        Activity activity = context.getActivity();
        if (url == null || url.isEmpty() || activity == null) {
            bridgeContext.sendError(H5Event.Error.INVALID_PARAM.ordinalCode(), "invalid url");
            return;
        }
        String base = getUrl();
        String resolved = base != null ? java.net.URI.create(base).resolve(url).toString() : url;
        activity.startActivity(new android.content.Intent(activity, com.alipay.mobile.nebulacore.ui.H5Activity.class)
            .putExtra("url", resolved));
        bridgeContext.sendBridgeResult(new JSONObject());
    }

    public void onPageStarted(String url) {
        pageData.setPageUrl(url);
        JSONObject param = new JSONObject();
        param.put("url", url);
        dispatch("h5PageStarted", param, null);
    }

    public void onPageFinished(String url) {
        webView.evaluateJavascript(BRIDGE_JS, null);
        if (pageData.getFirstVisuallyRender() == 0) {
            pageData.setFirstVisuallyRender(System.currentTimeMillis());
        }
        JSONObject param = new JSONObject();
        param.put("url", url);
        dispatch("h5PageFinished", param, null);
        hideLoadingView();
        LocalBroadcastManager.getInstance(webView.getView().getContext())
            .sendBroadcast(new Intent("NEBULANOTIFY_page_finished").putExtra("url", url));
    }

    /** Puts the app's loading view, where one is set, over the page in the frame that holds it. */
    public void showLoadingView(ViewGroup frame) {
        Object provider = H5Utils.getProvider(H5LoadingViewProvider.class.getName());
        if (provider instanceof H5LoadingView) {
            loadingView = (H5LoadingView) provider;
            loadingContent = loadingView.getContentView(context.getActivity(), params);
            frame.addView(loadingContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Takes the loading view away once the page has finished or failed. */
    public void hideLoadingView() {
        if (loadingContent != null && loadingContent.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingContent.getParent()).removeView(loadingContent);
            loadingView.stopLoading(context.getActivity());
        }
        loadingContent = null;
    }

    public void setH5TitleBar(H5TitleView titleView) {
        this.titleView = titleView;
    }

    @Override
    public H5Context getContext() {
        return context;
    }

    @Override
    public Bundle getParams() {
        return params;
    }

    @Override
    public String getUrl() {
        return params.getString("url");
    }

    @Override
    public H5PageData getPageData() {
        return pageData;
    }

    @Override
    public H5Session getSession() {
        return session;
    }

    @Override
    public H5Bridge getBridge() {
        return bridge;
    }

    @Override
    public APWebView getWebView() {
        return exited ? null : webView;
    }

    @Override
    public View getContentView() {
        return webView.getView();
    }

    @Override
    public H5TitleView getH5TitleBar() {
        return titleView;
    }

    @Override
    public void setHandler(H5PageHandler handler) {
        this.handler = handler;
    }

    @Override
    public H5PageHandler getHandler() {
        return handler;
    }

    @Override
    public void sendEvent(String eventName, JSONObject data) {
        bridge.sendDataWarpToWeb(eventName, data, null);
    }

    /** Closes the page (plugins released, WebView destroyed); its page screen closes with it. */
    @Override
    public boolean exitPage() {
        if (exited) {
            return true;
        }
        if (handler != null && !handler.shouldExit()) {
            return false;
        }
        exited = true;
        keyboardListener.setListener(null);
        session.removePage(this);
        H5ServiceImpl.getInstance().onPageExited(this);
        plugins.release();
        webView.stopLoading();
        webView.destroy();
        Activity activity = context.getActivity();
        if (activity instanceof com.alipay.mobile.nebulacore.ui.H5Activity
            && ((com.alipay.mobile.nebulacore.ui.H5Activity) activity).getH5Page() == this
            && !activity.isFinishing()) {
            activity.finish();
        }
        return true;
    }

    /** The Java side of window.AlipayJSBridge; calls arrive off the main thread. */
    private final class JsInterface {
        @JavascriptInterface
        public void postMessage(final String action, final String params, final String callbackId) {
            H5Utils.runOnMain(() -> {
                JSONObject param;
                try {
                    param = params == null || params.isEmpty() ? new JSONObject() : JSON.parseObject(params);
                } catch (RuntimeException e) {
                    param = new JSONObject();
                }
                dispatch(action, param, result -> bridge.sendResultToWeb(callbackId, result));
            });
        }
    }
}
