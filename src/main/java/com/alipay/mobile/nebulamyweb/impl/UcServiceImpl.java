/*
 * Connects the MYWebView SDK to the H5 container's UcService contract. onCreate installs UC-backed
 * HTTP cache and service-worker push providers. init runs the SDK initialization and publishes the
 * result twice: in the static H5Flag.ucReady and H5Flag.initUcNormal, and as an
 * "h5_action_uc_init_finish" local broadcast. The createWebView methods initialize the SDK before
 * building a UCWebView and clear both flags if that throws. A receiver lets the tiny process react
 * to a "uc_init_success_in_main" broadcast by running init again off the main thread.
 */
package com.alipay.mobile.nebulamyweb.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebResourceResponse;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ui.ActivityHelper;
import com.alipay.mobile.h5container.api.H5Flag;
import com.alipay.mobile.h5container.service.H5EventHandlerService;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.h5container.service.UcService;
import com.alipay.mobile.nebula.provider.H5HttpCacheProvider;
import com.alipay.mobile.nebula.provider.H5ServiceWorkerPushProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulamyweb.provider.UCHttpCacheProvider;
import com.alipay.mobile.nebulamyweb.provider.UCServiceWorkerProvider;
import com.alipay.mobile.nebulamyweb.sdk_shell.MYWebViewInit;
import com.alipay.mywebview.sdk.WebSettings;

public class UcServiceImpl extends UcService {
    private static final String TAG = "H5UcService";

    /**
     * Listens for the "uc_init_success_in_main" local broadcast and re-initializes UC in the tiny process.
     */
    private BroadcastReceiver mUcInitSuccessReceiver;

    /**
     * Being synchronized and returning early once the receiver exists makes registration happen at
     * most once per instance. A second call neither reports abandonment again nor creates another
     * receiver.
     */
    private synchronized void registerUcInitSuccessReceiver(final boolean enableHA) {
        if (mUcInitSuccessReceiver != null) { // registered
            return;
        }

        // Report to the event handler that UC init was abandoned in the lite process.
        try {
            // A failed lookup or a throwing handler is only logged, so the receiver is still
            // created and registered afterwards.
            H5EventHandlerService h5EventHandlerService = (H5EventHandlerService) H5Utils.findServiceByInterface(H5EventHandlerService.class.getName());
            if (h5EventHandlerService != null) {
                h5EventHandlerService.onUcInitAbandonedInLiteProcess();
            }
        } catch (Throwable t) {
            H5Log.w(TAG, "call PerformanceLogger.setUcInitAbandoned() error!", t);
        }

        mUcInitSuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    H5Log.debug(TAG, "UcInitSuccessReceiver onReceive uc init success event");
                    if (!H5Utils.isInTinyProcess()
                            || H5Flag.ucReady
                            || !ActivityHelper.isBackgroundRunning()) {
                        // cancel when:
                        //     1. we are not in the tiny process;
                        //     2. uc is already ready;
                        //     3. the app is not running in the background.
                        H5Log.debug(TAG, "UcInitSuccessReceiver cancel! ucReady = " + H5Flag.ucReady);
                        return;
                    }

                    // init gets the same enableHA passed at registration. Its exceptions are
                    // caught inside the Runnable, so a failure is logged on the worker rather than
                    // escaping it.
                    H5Utils.runNotOnMain("NORMAL", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                init(enableHA);
                            } catch (Throwable t) {
                                H5Log.e(TAG, "UcInitSuccessReceiver call init error!", t);
                            }
                        }
                    });

                    LocalBroadcastManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext()).d(mUcInitSuccessReceiver);

                    try {
                        // This event is reported after init has been handed to runNotOnMain, not
                        // after its result is known.
                        H5EventHandlerService h5EventHandlerService = (H5EventHandlerService) H5Utils.findServiceByInterface(H5EventHandlerService.class.getName());
                        if (h5EventHandlerService != null) {
                            h5EventHandlerService.onUcReInitSuccessInLiteProcess();
                        }
                    } catch (Throwable t) {
                        H5Log.w(TAG, "call PerformanceLogger.setUcReInitSuccess() error!", t);
                    }

                    H5Log.debug(TAG, "UcInitSuccessReceiver uc reInit over, ucReady = " + H5Flag.ucReady);
                } catch (Throwable t) {
                    H5Log.e(TAG, "UcInitSuccessReceiver reInit uc error!", t);
                }
            }
        };

        // The receiver is registered against the application context for the single action
        // "uc_init_success_in_main". No other intent reaches it.
        LocalBroadcastManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext()).b(mUcInitSuccessReceiver, new IntentFilter("uc_init_success_in_main"));
    }

    @Override
    public APWebView createWebView(Context context, boolean enable) {
        H5Log.d(TAG, "createWebView");
        // webView stays null when SDK init or getInstance throws, so callers must handle a null
        // return. At that point both flags are set to false.
        UCWebView webView = null;
        try {
            // The boolean returned by MYWebViewInit.init is ignored here, unlike in init. Only an
            // exception counts as failure.
            MYWebViewInit.init(H5Utils.getContext().getApplicationContext());
            webView = UCWebView.getInstance(context);
        } catch (Throwable e) {
            H5Log.e(TAG, "create uc webview exception.", e);
            H5Flag.ucReady = false;
            H5Flag.initUcNormal = false;
        }
        H5Log.d(TAG, "createWebView end");
        return webView;
    }

    @Override
    public APWebView createWebViewForNebulaX(Context context, boolean enable, boolean isNebulaX) {
        H5Log.d(TAG, "createWebView");
        UCWebView webView = null;
        try {
            MYWebViewInit.init(H5Utils.getContext().getApplicationContext());
            // Works the same as createWebView, but passes true and isNebulaX through to
            // UCWebView.getInstance.
            webView = UCWebView.getInstance(context, true, isNebulaX);
        } catch (Throwable e) {
            H5Log.e(TAG, "create uc webview exception.", e);
            H5Flag.ucReady = false;
            H5Flag.initUcNormal = false;
        }
        H5Log.d(TAG, "createWebView end");
        return webView;
    }

    @Override
    public boolean init(boolean enable) {
        H5Utils.handleTinyAppKeyEvent("uc_init", "UcServiceImpl.init.start");

        // This single result becomes the return value, both H5Flag fields and the "result" extra
        // of the broadcast. For example, false from the SDK yields ucReady false, initUcNormal
        // false and result=false.
        boolean mResult = MYWebViewInit.init(H5Utils.getContext().getApplicationContext());
        H5Utils.handleTinyAppKeyEvent("uc_init", "UcServiceImpl.init.end");

        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(H5Utils.getContext());
        Intent intent = new Intent("h5_action_uc_init_finish");
        intent.putExtra("result", mResult);
        H5Log.d(TAG, "result " + mResult);

        // The flags are assigned before sendBroadcast, so receivers handling
        // "h5_action_uc_init_finish" already see the new values.
        H5Flag.ucReady = mResult;
        H5Flag.initUcNormal = mResult;

        mgr.sendBroadcast(intent);
        return mResult;
    }

    @Override
    public void onCreate(Bundle bundle) {
        H5Utils.handleTinyAppKeyEvent("uc_init", "UcServiceImpl.onCreate()");
        H5Log.d(TAG, "onCreate");
        // When no H5Service is available, no providers are installed and onCreate does nothing
        // beyond logging.
        H5Service h5Service = H5ServiceUtils.getH5Service();
        if (h5Service != null) {
            // These registrations replace whatever providers the manager holds under the
            // H5HttpCacheProvider and H5ServiceWorkerPushProvider names with the UC versions.
            h5Service.getProviderManager().setProvider(H5HttpCacheProvider.class.getName(),
                    new UCHttpCacheProvider());
            h5Service.getProviderManager().setProvider(H5ServiceWorkerPushProvider.class.getName(),
                    new UCServiceWorkerProvider());
        }
    }

    @Override
    public void onDestroy(Bundle bundle) {
        H5Log.d(TAG, "onDestroy");
    }

    @Override
    public String getUcVersion() {
        // Returns the UCWebView constant directly, without calling the SDK.
        return UCWebView.WEBVIEW_VERSION;
    }

    /**
     * Judge whether the current thread is the uc idle init task thread.
     *
     * @return true when yes
     */
    public static boolean isInLiteIdleTask() {
        // The match is on the exact thread name, so any other thread, including the main thread,
        // gets false.
        return "h5_tiny_initUc_idleTask".equals(Thread.currentThread().getName());
    }

    @Override
    public WebResourceResponse getResponse(String url) {
        // Always returns null for every url, so this service never supplies a response itself.
        return null;
    }

    @Override
    public String getDefaultUserAgent(Context context) {
        // Delegates to the MYWebView SDK's WebSettings rather than android.webkit, so the agent
        // string comes from that engine.
        return WebSettings.getDefaultUserAgent(context);
    }

    @Override
    public String initUC7zSo()
    {
        // Always returns the fixed string "unsupport" without touching the SDK.
        return "unsupport";
    }
}
