/*
 * Startup logic for the app, built on a Quinoxless mPaaS application base. onCreate fills static
 * context holders, initialises native-library loading, registers activity lifecycle callbacks,
 * forwards foreground and background changes to the RTS listener, and fires a cold-start event.
 * When the mPaaS framework reports it is ready, onMPaaSFrameworkInitFinished runs the
 * mPaaS-dependent setup and the app's own module setup. Volatile flags make each of those run at
 * most once, and only in the main process. Hotpatch and H5 package updates run after them on every
 * framework-ready callback, in whichever process receives it.
 */
package com.beldanex.fans;

import android.content.Context;

import com.alipay.mobile.framework.quinoxless.QuinoxlessApplicationLike;
import com.alipay.mobile.nebula.provider.H5HttpErrorRouterProvider;
import com.alipay.mobile.nebula.provider.H5LoadingViewProvider;
import com.alipay.mobile.nebula.provider.H5NebulaFileProvider;
import com.alipay.mobile.nebula.provider.H5PublicRsaProvider;
import com.alipay.mobile.nebula.provider.H5ReceivedSslErrorHandler;
import com.alipay.mobile.nebula.provider.H5UrlDownloadProvider;
import com.alipay.mobile.nebula.provider.MPH5ErrorPageView;
import com.alipay.mobile.nebula.resourcehandler.H5ResourceHandler;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.android.MPAndroidWebChromeClientProvider;
import com.alipay.mobile.quinox.utils.ContextHolder;
import com.alipay.mobile.streamingrpc.rts.RtsAppEventListener;
import com.alipay.mobile.streamingrpc.rts.jsapi.RtsBridgeExtension;
import com.beldanex.fans.basic.FansActivityManager;
import com.beldanex.fans.basic.device.DeviceScore;
import com.beldanex.fans.basic.event.AppEvent;
import com.beldanex.fans.basic.event.AppEventManager;
import com.beldanex.fans.basic.environment.EnvManager;
import com.beldanex.fans.foundation.logger.monitor.FansH5PerformancesPlugin;
import com.beldanex.fans.foundation.aop.MobileAspectInitManager;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.base.dyso.DynamicSo;
import com.beldanex.fans.basic.util.ForegroundMonitor;
import com.beldanex.fans.foundation.logger.track.spm.SpmMonitorBinder;
import com.beldanex.fans.foundation.storage.ConfigStorageImpl;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.storage.ConfigStorageInterface;
import com.beldanex.fans.monitor.Monitor;
import com.beldanex.fans.util.H5OnlineManager;
import com.beldanex.fans.nebula.FansH5LongClickPlugin;
import com.beldanex.fans.nebula.GaiaJsApiPlugin;
import com.beldanex.fans.nebula.MpaasUpdatePackageManager;
import com.beldanex.fans.monitor.PerformanceMonitorManager;
import com.beldanex.fans.nebula.EventObserverManager;
import com.beldanex.fans.nebula.FansH5Loading;
import com.beldanex.fans.nebula.FansH5ViewProviderImpl;
import com.beldanex.fans.nebula.FansUrlDownloadProvider;
import com.beldanex.fans.nebula.MPAndroidWebChromeClient;
import com.beldanex.fans.nebula.H5HttpErrorRouterProviderImpl;
import com.beldanex.fans.nebula.H5KeyboardPlugin;
import com.beldanex.fans.nebula.H5NebulaFileProviderImpl;
import com.beldanex.fans.nebula.H5PushWindowPlugin;
import com.beldanex.fans.nebula.H5ReceivedSslErrorHandlerImpl;
import com.beldanex.fans.nebula.H5RsaProviderImpl;
import com.beldanex.fans.nebula.H5UaProviderImpl;
import com.beldanex.fans.nebula.JsapiPlugin;
import com.beldanex.fans.nebula.MPH5ErrorPageViewImpl;
import com.beldanex.fans.nebula.PresetAmrPipeline;
import com.beldanex.fans.nebula.ResourceHandler;
import com.beldanex.fans.nebula.Util;
import com.beldanex.fans.nighthawk.NighthawkManager;
import com.beldanex.fans.preload.Preload;
import com.beldanex.fans.uicontroller.HomeActivity;
import com.beldanex.fans.util.H5AppUtil;
import com.beldanex.fans.util.PhoneUtil;
import com.mpaas.configservice.adapter.api.MPConfigService;
import com.mpaas.hotpatch.adapter.api.MPHotpatch;
import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.mps.adapter.api.MPPush;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.opensdk.util.ThreadExecutor;
import com.netease.insightar.NEArInsight;

public class FansApplication extends QuinoxlessApplicationLike {
    /**
     * Set to true when the mPaaS framework reports ready. The field is public so that it can be
     * read outside this class.
     */
    public volatile boolean mPaasHasInit;
    /**
     * Guards initMPaasCallBack so that its body runs once.
     */
    private volatile boolean initMpaas;
    /**
     * Guards initFans so that its body runs once.
     */
    private volatile boolean initFans;
    private volatile boolean needInitFansmPaas;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Monitor.start(this);
        // The static holders are filled before the callbacks and managers below are set up.
        BaseUtil.setBaseContext(getApplicationContext());
        BaseUtil.setApplication(getApplication());
        BaseUtil.setQuinoxlessApplicationLike(this);
        ContextHolder.setContext(getApplication());
        // The native-library switch is read before any library loads; DynamicSo.loadLibrary needs it.
        DynamicSo.INSTANCE.init(getApplication());
        // ForegroundMonitor must be registered as a lifecycle callback so that it can observe
        // activities. The listener attached below relays its foreground and background changes to
        // RtsAppEventListener.
        registerActivityLifecycleCallbacks(ForegroundMonitor.getInstance());
        // Adjusts each H5Activity as it is created.
        registerActivityLifecycleCallbacks(new FansActivityManager());
        ForegroundMonitor.getInstance().registerAppStatusListener(new ForegroundMonitor.AppStatusListener() {
            @Override
            public void onAppForeground() {
                RtsAppEventListener.getInstance().onMoveToForeground();
            }

            @Override
            public void onAppBackground() {
                RtsAppEventListener.getInstance().onMoveToBackground();
            }
        });
        NEArInsight.init(this, "YOUR_AR_APP_KEY", "YOUR_AR_APP_SECRET", false);
        EnvManager.getInstance().init();
        // The cold-start event fires last, after the environment manager has been initialised.
        AppEventManager.getInstance().fireAppEvent(AppEvent.Kind.coldStartup);
    }

    @Override
    public void onMPaaSFrameworkInitFinished() {
        // The flag is set before any of the dependent setup starts.
        mPaasHasInit = true;
        initMPaasCallBack();
        // initFans repeats the main-process check itself. This outer check only avoids making the
        // call.
        if (PhoneUtil.isMainProcess(this)) {
            initFans();
        }
        // Unlike the guarded steps above, these three calls are not flag-protected and do not
        // check the process.
        MPHotpatch.init();
        MPNebula.updateAllApp(null);
        Util.updatePublicH5Package();
    }

    public void initMPaasCallBack() {
        // Returns early on a repeat call or outside the main process. The flag is set before the
        // work starts, so any later call skips the work.
        if (initMpaas || !PhoneUtil.isMainProcess(this)) return;

        initMpaas = true;
        // 业务监控
        SpmMonitorBinder.bind(getApplicationContext());
        H5AppUtil.clearH5App(this);

        // The ConfigStorageInterface service is registered before the Nebula providers and plugins
        // are set up.
        initFansService();
        initFansNebula();

        // Logger, push and config loading run on the ThreadExecutor. They are queued only after
        // the synchronous Nebula setup has returned.
        ThreadExecutor.getInstance().submit(() -> {
            initMPLogger();
            //推送渠道
            initPush();

            //参数配置，后台同步参数
            MPConfigService.loadConfigImmediately(0);
        });
    }

    /**
     * synchronized together with the flag means that concurrent callers run the body only once.
     */
    public synchronized void initFans() {
        if (initFans || !PhoneUtil.isMainProcess(this)) return;
        initFans = true;
        PresetAmrPipeline.registerUcInitEvent();
        NighthawkManager.INSTANCE.init();
        H5OnlineManager.INSTANCE.init();
        DeviceScore.initialize();
        // Preload only schedules its initialisation here; it does not run it inline.
        new Preload().scheduleInitialize();
        // Called only to create the singleton. The returned instance is discarded.
        PerformanceMonitorManager.Companion.getInstance();
        MobileAspectInitManager.startInit();
    }

    private void initMPLogger() {
        MPLogger.enableAutoLog();
    }

    /**
     * Sets HomeActivity as the badge activity, turns on automatic badge clearing, and clears any
     * existing badges at startup.
     */
    private void initPush() {
        MPPush.init(this);
        MPPush.setBadgeActivityClassName(this, HomeActivity.class.getName());
        MPPush.setBadgeAutoClearEnabled(this, true);
        MPPush.clearBadges(this);
    }

    private void initFansNebula() {
        // Each provider is stored under the class name of the interface it implements.
        H5Utils.setProvider(H5NebulaFileProvider.class.getName(), new H5NebulaFileProviderImpl());
        H5Utils.setProvider(H5PublicRsaProvider.class.getName(), new H5RsaProviderImpl());
        H5Utils.setProvider(H5LoadingViewProvider.class.getName(), new FansH5Loading());
        H5Utils.setProvider(MPH5ErrorPageView.class.getName(), new MPH5ErrorPageViewImpl());
        H5Utils.setProvider(H5HttpErrorRouterProvider.class.getName(), new H5HttpErrorRouterProviderImpl());
        H5Utils.setProvider(H5ResourceHandler.class.getName(), new ResourceHandler());
        H5Utils.setProvider(H5UrlDownloadProvider.class.getName(), new FansUrlDownloadProvider());
        H5Utils.setProvider(MPAndroidWebChromeClientProvider.class.getName(), new MPAndroidWebChromeClient());

        MPNebula.setCustomViewProvider(new FansH5ViewProviderImpl());
        MPNebula.setUa(new H5UaProviderImpl());
        // Each plugin is registered by class name with the "page" scope and the list of action
        // names it exposes. RtsBridgeExtension is registered with a null action list.
        MPNebula.registerH5Plugin(JsapiPlugin.class.getName(), null, "page", JsapiPlugin.getJavaScriptInterfaceNames());
        MPNebula.registerH5Plugin(EventObserverManager.class.getName(), null, "page", EventObserverManager.getActions());
        MPNebula.registerH5Plugin(H5KeyboardPlugin.class.getName(), null, "page", H5KeyboardPlugin.getActions());
        MPNebula.registerH5Plugin(H5PushWindowPlugin.class.getName(), null, "page", H5PushWindowPlugin.getActions());
        NighthawkManager.INSTANCE.registerJsHandler();
        MPNebula.registerH5Plugin(FansH5LongClickPlugin.class.getName(), null, "page", FansH5LongClickPlugin.Companion.actions());
        MPNebula.registerH5Plugin(FansH5PerformancesPlugin.class.getName(), null, "page", FansH5PerformancesPlugin.Companion.getActions());
        MPNebula.registerH5Plugin(RtsBridgeExtension.class.getName(), null, "page", null);
        GaiaJsApiPlugin.Companion.refreshActions();
        MpaasUpdatePackageManager.INSTANCE.init();

        // PresetAmrPipeline is handed to the ThreadExecutor, so it runs off the calling thread
        // after the registrations above.
        ThreadExecutor.getInstance().submit(new PresetAmrPipeline());
    }

    private void initFansService() {
        // Makes ConfigStorageImpl the implementation that MicroContextFactory serves for
        // ConfigStorageInterface.
        MicroContextFactory.getInstance().registerService(ConfigStorageInterface.class, new ConfigStorageImpl());
    }

    private void setSSL() {
        H5Utils.setProvider(H5ReceivedSslErrorHandler.class.getName(), new H5ReceivedSslErrorHandlerImpl());
    }
}
