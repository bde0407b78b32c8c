/*
 * Loads a fixed set of remote plugins through AgilePluginManager, tracks each plugin's readiness
 * in a name-keyed map, and tells every queued caller when the required plugins are ready or one
 * has finally failed. init must run first. It builds the plugin map, registers a connectivity
 * receiver that triggers reloads, installs download and request hooks into LoaderRegistry, and
 * creates the GatherPluginsUpdater. loadPlugin and loadUnReadyPlugin queue one LoadModel per bizId
 * and start an install for each unready plugin. Install listeners set readiness, retry failures
 * and start the updater once the required plugins are ready. The updater calls back into this
 * class, and onUpdatePluginsComplete is what finally sends success to the queued callbacks on the
 * main thread.
 */
package com.alibaba.cloudgame.plugin;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.LogHelper;
import com.alibaba.cloudgame.MessageBuilder;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.httpclient.HttpClientHelper;
import com.alibaba.cloudgame.plugin.network.DnsResponse;
import com.alibaba.cloudgame.plugin.updater.UpdateStep;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGSystemInfoProtocol;
import com.alibaba.fastjson.JSONObject;
import com.calbetra.agileplugin.AgileHostRuntime;
import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.IPluginInitListener;

import dns.DnsHelper;
import download.DownloadHelper;
import filter.PluginsUpdate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import loader.Downloader;
import loader.LoaderRegistry;
import loader.LoaderResponse;
import loader.Requester;
import model.InstallResult;
import model.UpdateResult;
import listener.PluginUpdateListener;

/**
 * 各个插件管理类
 */
public class CGPluginManager implements CGPaaSListener, GatherPluginsUpdater.DownloadHandler, GatherPluginsUpdater.HttpRequestHandler, PluginsUpdate.Listener {

    /**
     * Message code for the load timeout. It is the only message value that mLoadPluginHandle
     * reacts to.
     */
    private final int MSG_LOAD_TIME_OUT = 99;
    /**
     * 60 * 1000 = 60000 ms, so a load started with fromUser = true warns after one minute unless
     * removeHandleMsg runs first.
     */
    private final int DEFAULT_PLUGIN_LOAD_TIMEOUT_MILLIONS = 60 * 1000; //默认插件加载超时时间
    private static final String TAG = "CGPluginManager";

    /**
     * These plugin names are the keys of mPluginMap and the names passed to
     * AgilePluginManager.install and getPlugin, so both sides must stay identical.
     */
    static final String NAME_EMAS_PLUGIN = "emas-plugin"; //emas插件名字
    static final String NAME_GAMECORE_PLUGIN = "gamecore-plugin"; //云游戏插件名字
    static final String NAME_CG_CRASH_PLUGIN = "cg-crash-plugin"; //crashReport插件名字
    static final String NAME_ACGSE_PLUGIN = "acgse-plugin"; //acgse插件名字

    /**
     * bizHelper插件名字
     */
    static final String NAME_BIZHELPER_PLUGIN = "com.alibaba.cloudgame.bizHelperPlugin";

    /**
     * Load types are only passed through to PluginReporter so that install reports show what
     * started the load.
     */
    private static final String LOAD_TYPE_INIT = "type_init";
    private static final String LOAD_TYPE_NETWORK_CHANGE = "type_network_change";
    public static final String LOAD_TYPE_START = "type_start";
    public static final String LOAD_TYPE_USER = "type_user";
    public static final String LOAD_TYPE_UPDATE_RESET = "type_update_reset";

    /**
     * Keys under which the updater's JSON is pushed into the gaming config when a plugin zip
     * download starts and when it finishes.
     */
    private static final String KEY_NOTIFY_DOWNLOAD_START = "plugin-update-zip-download-start";
    private static final String KEY_NOTIFY_DOWNLOAD_FINISH = "plugin-update-zip-download";

    /**
     * Filled by configPluginsMap during init and read by every load, readiness and version method.
     * Because it is a HashMap, plugins are visited in hash order, not the order they were added.
     */
    private final Map<String, CGPluginDataObj> mPluginMap = new HashMap<>();

    /**
     * Holds at most one LoadModel per bizId (loadUnReadyPlugin deduplicates). The copy-on-write
     * list lets doLoadCallback and getBizId iterate while new loads add entries.
     */
    private final CopyOnWriteArrayList<LoadModel> mPluginLoadModelList = new CopyOnWriteArrayList<>(); //维护重试逻辑

    /**
     * One queued caller: the game bizId, the handler id used for failure events, and the callback
     * notified by doLoadCallback. The private constructor means only this manager creates them.
     */
    public static class LoadModel {
        public String bizId;
        public String initHandlerId;
        public PluginCallBack pluginCallBack;

        private LoadModel() {
        }
    }

    /**
     * Checked and set at the start of init so that a second init call returns without registering
     * another receiver or updater.
     */
    private volatile boolean mInit = false;
    /**
     * Set once by notifyInstallFailedGameEvent and cleared at the start of every
     * loadPluginInternal. While it is true, installSuccess leaves the ready flags unchanged and
     * further failure events are suppressed.
     */
    private volatile boolean mPluginHasFail = false;
    /**
     * Set to true on any install failure and passed to DnsHelper.getDownloadIp, so download IP
     * lookups can behave differently after a failure.
     */
    private boolean isFail = false;
    private int mPluginLoadTimeoutMillions = DEFAULT_PLUGIN_LOAD_TIMEOUT_MILLIONS;
    /**
     * Holds the application context, not the caller's, because initAgile casts it to Application
     * and the receiver registration outlives any activity.
     */
    private volatile Context mContext; //全局context
    private DownloadHelper mDownloadHelper;
    /**
     * The four ready flags are copies taken from the map by installSuccess. isAllPluginReady
     * combines only the emas, gamecore and acgse flags.
     */
    private boolean mEmasPluginReady = false; //emas插件是否准备就绪
    private boolean mGameCorePluginReady = false; //云游戏插件是否准备就绪
    private boolean mIsvSelfPluginReady = false; //acgse插件是否准备就绪
    private boolean mCrashPluginReady = false; //crash插件是否准备就绪
    public static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Set once in init. onAllInitSuccess measures mPluginInstallDuration from it, so that duration
     * includes any retries and reloads.
     */
    private long mInitPluginTime = 0; //开始加载插件侧时间
    private long mPluginInstallDuration = 0; //加载ALL插件时长

    /**
     * Reset at every loadUnReadyPlugin pass that has plugins. Install reports and the failure
     * monitor event measure their durations from it.
     */
    private long mInitStartTime;

    public DnsHelper mDnsHelper;

    private GatherPluginsUpdater mCGGatherPluginsUpdater;

    /**
     * Main-looper handler used only for the load timeout. The message carries the bizId in obj, so
     * the warning goes to the game that started the timer.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mLoadPluginHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgType = msg.what;
            // Runs only when nothing cancelled the timer within mPluginLoadTimeoutMillions. It
            // sends a warning broadcast and a monitor event but does not stop the load.
            if (msgType == MSG_LOAD_TIME_OUT) {
                String bizId = (String) msg.obj;
                LogUtil.e(TAG + "_Utils_Updater", "远程插件未初始化成功");
                CGGameEventUtil.sendACGGameEventBroadcast(bizId, "onWarning", "30", "301010", "远程游戏插件包未加载成功");
                CGGameEventUtil.reportMonitorEvent("0", "event", "broadCast", "30", null, "301010", "远程游戏插件包未加载成功", null, bizId);
            }
        }
    };

    /**
     * Separate from mLoadPluginHandle so that removeHandleMsg, which clears everything on that
     * handler, never drops callbacks posted here.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 插件加载结果回调
     */
    public interface PluginCallBack {
        void onPluginSuccess();

        void onPluginFail(String msg);
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class. JVM class
     * initialisation makes that creation happen once even across threads.
     */
    public static class InstanceHolder {
        static CGPluginManager INSTANCE = new CGPluginManager();
    }

    /**
     * 单例获取
     */
    public static CGPluginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CGPluginManager() {
    }

    /**
     * 启动插件加载超时计时
     */
    private void beginLoading(String bizId) {
        // Clears any earlier timeout first, so only one timer is pending, and it belongs to the
        // most recent bizId.
        removeHandleMsg();
        Message msg = mLoadPluginHandle.obtainMessage(MSG_LOAD_TIME_OUT, bizId);
        mLoadPluginHandle.sendMessageDelayed(msg, mPluginLoadTimeoutMillions);
    }

    /**
     * 根据插件基本信息保存bean
     */
    private void buildPluginObj(String pluginName, boolean excludePlugin, boolean notDependentPlugin) {
        // An existing entry is kept as it is, so calling configPluginsMap again does not reset a
        // plugin's ready or loading state.
        if (mPluginMap.containsKey(pluginName) && mPluginMap.get(pluginName) != null) {
            return;
        }

        CGPluginDataObj pluginDataObj = new CGPluginDataObj();
        //插件名字
        pluginDataObj.mPluginName = pluginName;
        //是否需要忽略该插件
        pluginDataObj.mExcludePlugin = excludePlugin;
        //该插件和ALL插件加载完成与否无关,插件加载失败不影响ALL的加载结果
        pluginDataObj.mNotDependentPlugin = notDependentPlugin;
        mPluginMap.put(pluginName, pluginDataObj);
    }

    /**
     * Initialises CGAarLoader and marks the emas, gamecore and acgse flags ready without any
     * install, then reports success synchronously. pluginCallBack must be non-null.
     */
    private boolean checkAndLoadAar(PluginCallBack pluginCallBack) {
        CGAarLoader.instance().initApplication(mContext);
        mEmasPluginReady = true;
        mGameCorePluginReady = true;
        mIsvSelfPluginReady = true;
        pluginCallBack.onPluginSuccess();
        LogUtil.e(TAG, "checkAndLoadAar pluginCallBack.onPluginSuccess");
        return true;
    }

    /**
     * 配置插件信息
     */
    private void configPluginsMap() {
        //emas：必须
        buildPluginObj(NAME_EMAS_PLUGIN, false, false);
        //crash：必须
        buildPluginObj(NAME_CG_CRASH_PLUGIN, false, false);
        //云游戏：必须
        buildPluginObj(NAME_GAMECORE_PLUGIN, false, false);
        //acgse：必须
        buildPluginObj(NAME_ACGSE_PLUGIN, false, false);
        //bizhelper：排除且不依赖ALL插件
        buildPluginObj(NAME_BIZHELPER_PLUGIN, true, true);
    }

    /**
     * 网络变化监听器
     */
    public static class NetWorkChangeReceiver extends BroadcastReceiver {

        /**
         * The first connected broadcast is skipped because registering for the sticky connectivity
         * action delivers the current state at once. Without the skip, init would trigger an
         * immediate reload.
         */
        private long skippedEventCount = 0;    //过滤首次调用

        //弱引用持有外部实例,避免变量无法释放
        private final WeakReference<CGPluginManager> managerRef;

        /**
         * The receiver keeps only a weak reference, so once the manager has been collected it
         * quietly stops reloading.
         */
        public NetWorkChangeReceiver(CGPluginManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ANDROID_NET_CHANGE_ACTION.equals(intent.getAction())) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    Network[] networks = connectivityManager.getAllNetworks();
                    boolean isWifiConnected = false;
                    boolean isCellularConnected = false;

                    // Scans every network the system reports and records whether any connected one
                    // is mobile or Wi-Fi. Other types and disconnected networks are ignored.
                    if (networks != null) {
                        for (Network network : networks) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                            if (networkInfo != null && networkInfo.isConnected()) {
                                // 获取网络类型
                                int networkType = networkInfo.getType();

                                switch (networkType) {
                                    case ConnectivityManager.TYPE_MOBILE:
                                        isCellularConnected = true;
                                        break;
                                    case ConnectivityManager.TYPE_WIFI:
                                        isWifiConnected = true;
                                        break;
                                }
                            }
                        }
                    }

                    // Reloads only when a mobile or Wi-Fi link is up, so losing connectivity does
                    // not start a reload. reload then retries only plugins that are not yet ready.
                    if (isWifiConnected || isCellularConnected) {
                        if (skippedEventCount < 1) {
                            skippedEventCount++;
                            return;
                        }
                        CGPluginManager cgPluginManager = managerRef.get();
                        if (cgPluginManager != null) {
                            cgPluginManager.reload(LOAD_TYPE_NETWORK_CHANGE);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the system calls is logged and swallowed so the broadcast does
                // not crash the app.
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels only the pending load timeout. The network receiver and updater stay registered.
     */
    public void destroy() {
        removeHandleMsg();
    }

    /**
     * 初始化配置内容
     */
    public void init(Context context) {
        // Repeat calls are ignored, so the context from the first call is the one used for the
        // life of the singleton.
        if (mInit) {
            LogUtil.e(TAG, "already init");
            return;
        }
        LogUtil.e(TAG, "begin init");

        mInit = true;
        mInitPluginTime = System.currentTimeMillis();
        mContext = context.getApplicationContext();

        // The DNS and download helpers must exist before initAgile and initUpdater, because the
        // downloader, the requester and the updater all read them.
        mDnsHelper = new DnsHelper(mContext);
        mDownloadHelper = new DownloadHelper(mContext);

        //配置插件基本信息
        configPluginsMap();

        //注册网络切换监听器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ANDROID_NET_CHANGE_ACTION);
        if (mContext != null) {
            mContext.registerReceiver(new NetWorkChangeReceiver(this), intentFilter);
        }

        // Agile setup must come before the updater, which depends on the LoaderRegistry hooks
        // registered here.
        initAgile();

        initUpdater();
    }

    /**
     * 初始化远程插件加载器
     */
    private void initAgile() {
        AgileHostRuntime.init(mContext);
        ClassLoader hostClassLoader = mContext.getClassLoader();
        AgilePluginManager agilePluginManager = AgilePluginManager.instance();
        // The cast relies on mContext being the application context set in init.
        agilePluginManager.initPluginInfo((Application) mContext, hostClassLoader);

        LogUtil.e(TAG, "release模式，close plugin debug model");

        //注册外带下载器
        LoaderRegistry.setDownloader(new Downloader() {
            @Override
            public void load(final String downloadUrl, final String saveDir, final String saveFileName, final Downloader.Callback listener) {
                LogUtil.i(TAG, "GatherPluginsUpdater download#load " + downloadUrl + " to " + saveDir + "/" + saveFileName);
                if (downloadUrl.startsWith("download://")) {
                    String rawSourcePath = downloadUrl.replace("download://", "");
                    String sourcePath = MessageBuilder.start(saveDir).append(File.separator).append(saveFileName).toString();
                    if (DownloadHelper.copyFile(rawSourcePath, sourcePath) == 0) {
                        listener.onDownloaded(new File(sourcePath));
                    } else {
                        LogUtil.e(TAG, "GatherPluginsUpdater download#load copy failed from " + rawSourcePath + " to " + sourcePath);
                        listener.onDownloadFailed(-1, "copy failed from " + rawSourcePath);
                    }
                } else {
                    DnsHelper dnsHelper = mDnsHelper;
                    if (dnsHelper != null) {
                        // Any other URL is downloaded after an asynchronous DNS lookup. If no
                        // DnsHelper exists yet, nothing happens and the listener is never called.
                        dnsHelper.lookup(dnsResponse -> downloadAfterDns(downloadUrl, saveDir, saveFileName, listener, dnsResponse));
                    }
                }
            }

            private void downloadAfterDns(final String downloadUrl, final String saveDir, final String saveFileName, Downloader.Callback listener, DnsResponse dnsResponse) {
                // The download itself is delegated to DownloadHelper, which reports to the
                // loader's callback.
                mDownloadHelper.download(downloadUrl, saveDir, saveFileName, listener, null);
            }
        });

        //注册外带请求器
        LoaderRegistry.setRequester(new Requester() {
            @Override
            public void load(final String url, final Map<String, String> headers, final Requester.Callback listener) {
                LogUtil.i(TAG, "GatherPluginsUpdater HttpClient#load: " + url);
                if (url.startsWith("request://")) {
                    String data = headers.get("ResponseData");
                    LogUtil.i(TAG, "GatherPluginsUpdater HttpClient#load response data: " + data);
                    LoaderResponse response = new LoaderResponse(new ByteArrayInputStream(data.getBytes()), data.length());
                    listener.onResponse(response);
                } else if (url.startsWith("download://")) {
                    File file = new File(url.replace("download://", ""));
                    LogUtil.i(TAG, "GatherPluginsUpdater HttpClient#load file: " + file);
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        LoaderResponse response = new LoaderResponse(fis, (int) file.length());
                        listener.onResponse(response);
                    } catch (FileNotFoundException fne) {
                        fne.printStackTrace();
                        LogUtil.e(TAG, "GatherPluginsUpdater HttpClient#load exception ", fne);
                        listener.onFailure(-1, String.valueOf(fne.getMessage()));
                    }
                } else {
                    DnsHelper dnsHelper = mDnsHelper;
                    if (dnsHelper != null) {
                        dnsHelper.lookup(dnsResponse -> requestAfterDns(url, headers, listener, dnsResponse));
                    }
                }
            }

            private void requestAfterDns(final String url, final Map headers, final Requester.Callback listener, DnsResponse dnsResponse) {
                // The resolved IP is passed alongside the URL. A non-empty header map selects
                // POST; an empty or null map selects GET.
                final String ip = mDnsHelper.getIp(url);
                if (headers != null && !headers.isEmpty()) {
                    HttpClientHelper.post(url, ip, headers, new PostCallback(listener));
                } else {
                    HttpClientHelper.get(url, ip, headers, new GetCallback(listener));
                }
            }
        });

        // The reporter gets the context here, before any install can produce a report.
        PluginReporter.init(mContext);
    }

    private void initUpdater() {
        // This manager serves as all three handler and listener arguments, so the updater's
        // download, request and filter callbacks land in the methods below.
        mCGGatherPluginsUpdater = new GatherPluginsUpdater(mContext, mDownloadHelper, this, this, this);
        mCGGatherPluginsUpdater.init();
    }

    /**
     * Inner class because it reads mPluginMap to attach the plugin's record to each report.
     */
    public class UpdateReportListener implements PluginUpdateListener {
        private final String pluginName;
        private String bizId;

        public UpdateReportListener(String pluginName, String bizId) {
            this.pluginName = pluginName;
            this.bizId = bizId;
        }

        @Override
        public void onUpdateSuccess(UpdateResult updateResult) {
            // Result code 0 is not reported. Every other code is reported with the plugin's map
            // entry, which is null for a name not in the map.
            if (updateResult.code == 0) {
                return;
            }
            PluginReporter.reportUpdateSuccess(updateResult, mPluginMap.get(pluginName), true, bizId);
        }

        @Override
        public void onUpdateFailure(UpdateResult updateResult) {
            if (updateResult.code == 0) {
                return;
            }
            PluginReporter.reportUpdateFailure(updateResult, mPluginMap.get(pluginName), true, bizId);
        }
    }


    /**
     * plugin加载
     *
     * @param bizId          unique id for different game.
     * @param pluginCallBack callback
     */
    public void loadPlugin(String bizId, PluginCallBack pluginCallBack, String initHandlerId) {
        LogUtil.e(TAG, "BuildConfig.BUILD_TYPE_FLAVOR full");

        // Fast path when the three required flags are already set. The updater is started again
        // and success is posted to the main thread, so the callback never runs inside this call.
        if (isAllPluginReady()) {
            LogUtil.i(TAG, "loadPlugin begin and all plugins ready, callback return");

            executeUpdater();

            mMainHandler.post(() -> {
                if (pluginCallBack != null) {
                    pluginCallBack.onPluginSuccess();
                }
            });

            return;
        }

        LogUtil.i(TAG, "loadPlugin call loadUnReadyPlugin,bizId=" + bizId + ",pluginCallBack=" + pluginCallBack + ",initHandlerId=" + initHandlerId);
        // Slow path with fromUser = false, so no timeout is started for this bizId.
        loadUnReadyPlugin(bizId, pluginCallBack, initHandlerId, LOAD_TYPE_INIT, false);
    }

    /**
     * 只加载未加载完成的插件
     */
    public void loadUnReadyPlugin(String bizId, PluginCallBack pluginCallBack, String initHandlerId, String loadType, boolean fromUser) {
        LogUtil.e(TAG, "BuildConfig.BUILD_TYPE_FLAVOR full");

        // An empty bizId is dropped before queuing, so that caller never gets a callback.
        if (TextUtils.isEmpty(bizId)) {
            LogUtil.e(TAG, "loadUnReadyPlugin begin and bizId isEmpty");
            return;
        }

        //去重add
        boolean isAdd = false;
        // Deduplicates by bizId. A second call with a known bizId keeps the first callback and
        // initHandlerId and discards the new ones, but still starts loading.
        for (LoadModel item : mPluginLoadModelList) {
            if (item != null && TextUtils.equals(bizId, item.bizId)) {
                isAdd = true;
                LogUtil.e(TAG, "loadUnReadyPlugin and CGLoadPluginModel is add, bizId=" + bizId);
                break;
            }
        }

        if (!isAdd) {
            LoadModel modelItem = new LoadModel();
            modelItem.bizId = bizId;
            modelItem.pluginCallBack = pluginCallBack;
            modelItem.initHandlerId = initHandlerId;
            mPluginLoadModelList.add(modelItem);
        }

        // Only user-started loads arm the timeout. Init, reload and network-change paths do not.
        if (fromUser) {
            beginLoading(bizId);
        }

        if (!mPluginMap.isEmpty()) {
            mInitStartTime = System.currentTimeMillis();
            for (Map.Entry<String, CGPluginDataObj> entry : mPluginMap.entrySet()) {
                if (entry == null) {
                    continue;
                }

                CGPluginDataObj cgPluginDataObj = entry.getValue();
                //尝试加载非基础依赖插件
                tryLoadNotDependentPlugins(cgPluginDataObj, loadType, bizId);
                // Every entry that is not ready is installed again, including ones already
                // loading; loadPluginInternal removes the old listeners first.
                if (cgPluginDataObj != null && !cgPluginDataObj.isPluginReady()) {
                    loadPluginInternal(cgPluginDataObj, loadType, bizId);
                }
            }
        }
    }

    /**
     * 判断所需插件是否都已加载完成
     */
    public boolean isAllPluginReady() {
        LogUtil.e(TAG, MessageBuilder.start("isAllPluginReady mEmasPluginReady: ").append(mEmasPluginReady).append(", mGameCorePluginReady:").append(mGameCorePluginReady).append(", mIsvSelfPluginReady:").append(mIsvSelfPluginReady).toString());
        // Crash-plugin readiness is tracked by installSuccess but is not part of this check.
        return mEmasPluginReady && mGameCorePluginReady && mIsvSelfPluginReady;
    }

    /**
     * plugin内部加载
     */
    private void loadPluginInternal(CGPluginDataObj cgPluginDataObj, String loadType, String bizId) {
        if (cgPluginDataObj == null) {
            LogUtil.e(TAG, "loadPlugin error and cgPluginDataObj is null,loadType=" + loadType);
            return;
        }

        // Cleared before each attempt so that a new final failure can raise the failure event
        // again, and so installSuccess refreshes flags again.
        mPluginHasFail = false;

        String name = cgPluginDataObj.mPluginName;

        LogUtil.e(TAG, "loadPlugin begin,cgPluginDataObj=" + cgPluginDataObj + ",loadType=" + loadType);

        //移除之前注册的监听器
        AgilePluginManager.instance().removePluginInitListener(name, cgPluginDataObj.getPluginInitListener());
        AgilePluginManager.instance().removePluginUpdateListener(name, cgPluginDataObj.getPluginUpdateListener());

        // The retry count restarts at 1 per attempt; needTryAgain decides from it whether
        // onInitFailure installs again.
        cgPluginDataObj.mCurrentInstallCount = 1;
        cgPluginDataObj.mIsPluginLoading = true;
        cgPluginDataObj.mIsFirstInstall = isFirstInstall(cgPluginDataObj.mPluginName);

        final IPluginInitListener listener = new IPluginInitListener() {

            @Override
            public void onInitSuspend(InstallResult installResult) {
                PluginReporter.reportInstall(mContext, installResult, cgPluginDataObj, loadType, mInitStartTime, bizId);
            }

            @Override
            public void onInitSuccess(InstallResult result) {
                LogUtil.i(TAG, MessageBuilder.start("IPluginInitListener.onInitSuccess, pluginName:").append(name).append(", Thread:").append(Thread.currentThread().getName()).toString());
                // Readiness is set on the map's entry for this name, which is the same object as
                // cgPluginDataObj while configPluginsMap's entries are in use.
                if (mPluginMap != null) {
                    CGPluginDataObj pluginDataObj = mPluginMap.get(name);
                    if (pluginDataObj != null) {
                        pluginDataObj.mIsPluginReady = true;
                        pluginDataObj.mIsPluginLoading = false;
                    }
                }

                PluginReporter.reportInstall(result, cgPluginDataObj, loadType, mInitStartTime, bizId);

                // Only dependent plugins update the ALL flags and record version codes. bizhelper
                // success ends after the report.
                if (!cgPluginDataObj.mNotDependentPlugin) { //依赖ALL插件的插件
                    //每次依赖插件加载成功后，都检测是否全部插件都加载完成了
                    installSuccess();
                    // Versions are stored before isAllPluginReady is checked, so
                    // collectPluginVersionCode, run by executeUpdater, sees this plugin's version.
                    AgilePlugin plugin = AgilePluginManager.instance().getPlugin(name);
                    cgPluginDataObj.mVersionCode = plugin.getVersionCode();
                    cgPluginDataObj.mBaseVersionCode = plugin.getBaseVersionCode();
                    LogUtil.i(TAG, MessageBuilder.start("IPluginInitListener.onInitSuccess, pluginName:").append(name).append(", cgPluginDataObj:").append(cgPluginDataObj).toString());
                    if (isAllPluginReady()) {
                        executeUpdater();
                    } else {
                        LogUtil.i(TAG, MessageBuilder.start("Load ").append(name).append(" successfully!").toString());
                    }
                }
            }

            @Override
            public void onInitFailure(InstallResult result) {
                LogUtil.e(TAG, MessageBuilder.start("IPluginInitListener.onInitFailure, pluginName:").append(name).append(", retry?").append(cgPluginDataObj.needTryAgain()).toString());
                cgPluginDataObj.mIsPluginLoading = false;
                PluginReporter.reportInstall(mContext, result, cgPluginDataObj, loadType, mInitStartTime, bizId);

                // Marks the failure for DNS download-IP selection even if a later retry succeeds.
                isFail = true;
                if (mCGGatherPluginsUpdater != null) {
                    // The updater may take over a failed install. If it does not (handleByOutside
                    // false), this listener does nothing more for the failure.
                    mCGGatherPluginsUpdater.checkFailure(result, (handleByOutside, rid, currentMessage) -> {
                        LogUtil.w(TAG, "IPluginInitListener.mGatherPluginsUpdater.OnCheckFailurePluginListener, pluginName:" + name + ", handleByOutside?" + handleByOutside);
                        if (!handleByOutside) {
                            return;
                        }
                        // Retries reuse this same listener and the stored update listener, so the
                        // next attempt's outcome also arrives here.
                        if (cgPluginDataObj.needTryAgain()) {
                            cgPluginDataObj.mCurrentInstallCount++;
                            AgilePluginManager.instance().install(name, this, cgPluginDataObj.getPluginUpdateListener() == null ? new UpdateReportListener(name, bizId) : cgPluginDataObj.getPluginUpdateListener());
                        } else {
                            // After retries run out, a dependent plugin raises the one-time
                            // failure event and a monitor event. Not-dependent plugins fail
                            // silently.
                            if (!cgPluginDataObj.mNotDependentPlugin) {
                                notifyInstallFailedGameEvent();

                                //上报初始化失败的监控事件
                                HashMap<String, Object> eventParams = new HashMap<>();
                                eventParams.put("level", "onError");
                                eventParams.put("buildInfo", "6fd8610_20241025110126_release/2.22.0_2.22.24101615_2.20.24071114");
                                String errorMsg = result.getError() != null ? Log.getStackTraceString(result.getError()) : null;
                                int errorCode = result.getErrorCode();
                                HashMap<String, Object> actionParams = new HashMap<>(8);
                                actionParams.put("actionType", 1);
                                actionParams.put("actionName", "init");
                                actionParams.put("actionStatus", 0);
                                // The duration is measured from the start of the current
                                // loadUnReadyPlugin pass, not from init.
                                actionParams.put("actionDuration", String.valueOf(System.currentTimeMillis() - mInitStartTime));
                                actionParams.put("actionErrorCode", errorCode);
                                actionParams.put("actionErrorMsg", errorMsg);
                                eventParams.putAll(actionParams);
                                CGGameEventUtil.reportMonitorEvent("0", "event", "broadCast", "10", null, "103030", "sdk初始化失败", eventParams, bizId);
                            }
                        }

                        // Only dependent plugins report failure to the queued callbacks, and
                        // onLoadCallback also cancels the timeout.
                        if (!cgPluginDataObj.mNotDependentPlugin) {
                            onLoadCallback(false, name);
                        }
                    });
                } else {
                    // Without an updater, a failure goes straight to the same retry-or-fail logic
                    // as the handled branch above.
                    if (cgPluginDataObj.needTryAgain()) {
                        cgPluginDataObj.mCurrentInstallCount++;
                        AgilePluginManager.instance().install(name, this, cgPluginDataObj.getPluginUpdateListener() == null ? new UpdateReportListener(name, bizId) : cgPluginDataObj.getPluginUpdateListener());
                    } else {
                        if (!cgPluginDataObj.mNotDependentPlugin) {
                            notifyInstallFailedGameEvent();

                            //上报初始化失败的监控事件
                            HashMap<String, Object> eventParams = new HashMap<>();
                            eventParams.put("level", "onError");
                            eventParams.put("buildInfo", "6fd8610_20241025110126_release/2.22.0_2.22.24101615_2.20.24071114");
                            String errorMsg = result.getError() != null ? Log.getStackTraceString(result.getError()) : null;
                            int errorCode = result.getErrorCode();
                            HashMap<String, Object> actionParams = new HashMap<>(8);
                            actionParams.put("actionType", 1);
                            actionParams.put("actionName", "init");
                            actionParams.put("actionStatus", 0);
                            actionParams.put("actionDuration", String.valueOf(System.currentTimeMillis() - mInitStartTime));
                            actionParams.put("actionErrorCode", errorCode);
                            actionParams.put("actionErrorMsg", errorMsg);
                            eventParams.putAll(actionParams);
                            CGGameEventUtil.reportMonitorEvent("0", "event", "broadCast", "10", null, "103030", "sdk初始化失败", eventParams, bizId);
                        }
                    }

                    if (!cgPluginDataObj.mNotDependentPlugin) {
                        onLoadCallback(false, name);
                    }
                }
            }
        };

        // Both listeners are saved on the map entry before install so that the next
        // loadPluginInternal can find and remove them.
        final PluginUpdateListener updateListener = new UpdateReportListener(name, bizId);

        if (mPluginMap != null) {
            CGPluginDataObj dataObj = mPluginMap.get(name);
            if (dataObj != null) {
                dataObj.setPluginUpdateListener(updateListener);
            }
        }

        if (mPluginMap != null) {
            CGPluginDataObj dataObj = mPluginMap.get(name);
            if (dataObj != null) {
                dataObj.setPluginInitListener(listener);
            }
        }

        // Install results arrive through the listener methods above, possibly on another thread,
        // which is why callbacks are routed through onLoadCallback.
        AgilePluginManager.instance().install(name, listener, updateListener);
    }

    private void executeUpdater() {
        //收集插件版本信息后启动更新
        collectPluginVersionCode();

        if (mCGGatherPluginsUpdater != null) {
            mCGGatherPluginsUpdater.startUpdate();
        }
    }

    /**
     * 收集插件版本信息
     */
    private void collectPluginVersionCode() {
        try {
            CGSystemInfoProtocol systemInfoProtocol = CloudGameService.getService(CGSystemInfoProtocol.class);
            if (systemInfoProtocol == null) {
                LogUtil.e(TAG, "systemInfoProtocol is null!");
                return;
            }
            // plugins
            Map<String, Object> systemInfoMap = systemInfoProtocol.getSystemInfoMap();
            if (systemInfoMap != null) {
                // The list is built once. Clearing it, as clearPluginVersionCode does, lets the
                // next call rebuild it.
                if (!systemInfoMap.containsKey("plugins")) {
                    boolean isClean = true;
                    StringBuilder builder = new StringBuilder();
                    // Builds "name:version" pairs joined by commas, for example
                    // "emas-plugin:3,gamecore-plugin:5", in hash order. If any non-bizhelper entry
                    // has no version yet, the loop stops and nothing is added, so a partial list
                    // is never published.
                    for (Map.Entry<String, CGPluginDataObj> entry : mPluginMap.entrySet()) {
                        if (TextUtils.equals(NAME_BIZHELPER_PLUGIN, entry.getKey())) { //该插件仅内部使用
                            continue;
                        }

                        if (!TextUtils.isEmpty(entry.getValue().mVersionCode)) {
                            if (builder.length() > 0) {
                                builder.append(',');
                            }
                            builder.append(entry.getKey())
                                    .append(':')
                                    .append(entry.getValue().mVersionCode);
                        } else {
                            LogUtil.e(TAG, entry.getKey() + " is not ready!");
                            isClean = false;
                            break;
                        }
                    }

                    if (isClean) {
                        systemInfoProtocol.addParam("plugins", builder.toString());
                        LogUtil.w(TAG, "Add plugins: " + builder.toString());
                    }
                }
            }

            // gather plugin version
            if (systemInfoMap != null && !systemInfoMap.containsKey("updatePluginVersion")) {
                String pluginVersion = "";
                if (mCGGatherPluginsUpdater != null) {
                    pluginVersion = mCGGatherPluginsUpdater.getPluginVersion();
                }
                LogUtil.w(TAG, "Get updatePluginVersion: " + pluginVersion);
                if (!TextUtils.isEmpty(pluginVersion)) {
                    systemInfoProtocol.addParam("updatePluginVersion", pluginVersion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除插件版本信息
     */
    private void clearPluginVersionCode() {
        try {
            CGSystemInfoProtocol systemInfoProtocol = CloudGameService.getService(CGSystemInfoProtocol.class);
            if (systemInfoProtocol == null) {
                LogUtil.e(TAG, "systemInfoProtocol is null!");
                return;
            }
            // plugins
            Map<String, Object> systemInfoMap = systemInfoProtocol.getSystemInfoMap();
            if (systemInfoMap != null && systemInfoMap.containsKey("plugins")) {
                systemInfoProtocol.removeParams("plugins");
                LogUtil.w(TAG, "Clear 'plugins' info in systemInfo map");
            }

            // gather plugin version
            if (systemInfoMap != null && systemInfoMap.containsKey("updatePluginVersion")) {
                systemInfoProtocol.removeParams("updatePluginVersion");
                LogUtil.w(TAG, "Clear 'updatePluginVersion' info in systemInfo map");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDownloadIpByUrl(String urlStr) {
        // Returns an empty string before init has created the DNS helper.
        if (mDnsHelper == null) {
            return "";
        }
        return mDnsHelper.getDownloadIp(urlStr, isFail);
    }

    /**
     * 开始加载插件的时间点
     */
    public long getInitPluginTime() {
        return mInitPluginTime;
    }

    /**
     * 插件加载时长
     */
    public long getPluginInstallDuration() {
        return mPluginInstallDuration;
    }

    /**
     * 是否首次安装该插件
     */
    public boolean isFirstInstall(String name) {
        return AgilePluginManager.instance().isFirstInstall(name);
    }

    private void tryLoadNotDependentPlugins(CGPluginDataObj cgPluginDataObj, String loadType, String bizId) {
        if (cgPluginDataObj == null) {
            LogUtil.e(TAG, "tryLoadNotDependentPlugins,cgPluginDataObj is null");
            return;
        }

        // Loads only plugins that are not dependent, not excluded, and neither ready nor already
        // loading.
        if (cgPluginDataObj.mNotDependentPlugin && !cgPluginDataObj.mExcludePlugin && !cgPluginDataObj.mIsPluginReady && !cgPluginDataObj.mIsPluginLoading) {
            LogHelper.log(MessageBuilder.start("tryLoadNotDependentPlugins begin loadPlugin,pluginName:"), cgPluginDataObj.mPluginName, TAG);
            loadPluginInternal(cgPluginDataObj, loadType, bizId);
        } else {
            LogUtil.e(TAG, "tryLoadNotDependentPlugins,cgPluginDataObj=" + cgPluginDataObj);
        }
    }

    private void removeHandleMsg() {
        // A null token removes every pending message and callback on this handler. Only the
        // timeout uses it, so posts on mMainHandler are untouched.
        mLoadPluginHandle.removeCallbacksAndMessages(null);
    }

    private void installSuccess() {
        // After a final failure, the flags keep their previous values until the next
        // loadPluginInternal clears mPluginHasFail.
        if (mPluginHasFail) {
            //已有插件加载失败，这里直接返回
            LogUtil.e(TAG, "Load plugins had failed.");
            return;
        }
        // A missing map entry leaves the matching flag unchanged rather than setting it to false.
        CGPluginDataObj cgPluginDataObj = mPluginMap.get(NAME_EMAS_PLUGIN);
        if (cgPluginDataObj != null) {
            mEmasPluginReady = cgPluginDataObj.isPluginReady();
        }
        LogUtil.w(TAG, MessageBuilder.start("Plugin load ").append(mEmasPluginReady ? "success" : "fail").append(" of ").append(NAME_EMAS_PLUGIN).toString());

        cgPluginDataObj = mPluginMap.get(NAME_GAMECORE_PLUGIN);
        if (cgPluginDataObj != null) {
            mGameCorePluginReady = cgPluginDataObj.isPluginReady();
        }
        LogUtil.w(TAG, MessageBuilder.start("Plugin load ").append(mGameCorePluginReady ? "success" : "fail").append(" of ").append(NAME_GAMECORE_PLUGIN).toString());

        cgPluginDataObj = mPluginMap.get(NAME_CG_CRASH_PLUGIN);
        if (cgPluginDataObj != null) {
            mCrashPluginReady = cgPluginDataObj.isPluginReady();
        }
        LogUtil.w(TAG, MessageBuilder.start("Plugin load ").append(mCrashPluginReady ? "success" : "fail").append(" of ").append(NAME_CG_CRASH_PLUGIN).toString());

        cgPluginDataObj = mPluginMap.get(NAME_ACGSE_PLUGIN);
        if (cgPluginDataObj != null) {
            mIsvSelfPluginReady = cgPluginDataObj.isPluginReady();
        }
        LogUtil.w(TAG, MessageBuilder.start("Plugin load ").append(mIsvSelfPluginReady ? "success" : "fail").append(" of ").append(NAME_ACGSE_PLUGIN).toString());

        if (isAllPluginReady()) {
            LogUtil.e(TAG, "installSuccess end and  isAllPluginReady=true");
        }
    }

    private void notifyInstallFailedGameEvent() {
        // Fires at most once per failure cycle. mPluginHasFail is reset only when a new install
        // attempt begins.
        if (mPluginHasFail) {
            LogUtil.e(TAG, "notifyInstallFailedGameEvent, mPluginHasFail already true");
            return;
        }
        mPluginHasFail = true;

        for (LoadModel modelItem : mPluginLoadModelList) {
            // Only queued callers with both an init handler id and a bizId get the onError event
            // through their own per-bizId listener service.
            if (modelItem != null && !TextUtils.isEmpty(modelItem.initHandlerId) && !TextUtils.isEmpty(modelItem.bizId)) {
                CGPaaSListenerProtocol cgPaaSListenerProtocol = CloudGameService.getMultipInstanceService(modelItem.bizId, CGPaaSListenerProtocol.class);
                if (cgPaaSListenerProtocol != null) {
                    cgPaaSListenerProtocol.onListener(modelItem.initHandlerId, "onError", "10", "103030", "sdk初始化失败");
                }
            }
        }

        // A final failure also cancels the load timeout, so no timeout warning follows the error.
        removeHandleMsg();
    }

    /**
     * 所有插件加载完成回调
     */
    private void onAllInitSuccess() {
        // Refreshes the flags from the map first. Success is reported only if the required three
        // are ready; otherwise callers keep waiting.
        installSuccess();
        if (isAllPluginReady()) { //所有云游戏插件加载完成
            LogUtil.e(TAG, "IPluginInitListener.onInitSuccess and isAllPluginReady");
            mPluginInstallDuration = System.currentTimeMillis() - mInitPluginTime;
            onLoadCallback(true, "");
        } else {
            LogUtil.e(TAG, "Plugins are not all loaded.");
        }
    }

    /**
     * 重新加载某些插件
     */
    public void reload(String loadType) {
        // Reloads using the first queued caller with a bizId. Its bizId is already queued, so
        // loadUnReadyPlugin adds nothing and only retries unready plugins.
        if (mPluginLoadModelList.size() > 0) {
            for (LoadModel modelItem : mPluginLoadModelList) {
                if (modelItem != null && !TextUtils.isEmpty(modelItem.bizId)) {
                    loadUnReadyPlugin(modelItem.bizId, modelItem.pluginCallBack, modelItem.initHandlerId, loadType, false);
                    return;
                }
            }
        } else {
            LogUtil.w(TAG, "Fail to reload!");
        }
    }

    public void resetPluginState() {
        Set<Map.Entry<String, CGPluginDataObj>> entrySet = mPluginMap.entrySet();
        for (Map.Entry<String, CGPluginDataObj> entry : entrySet) {
            // Every entry must hold a non-null value here. Loading flags are left as they are.
            entry.getValue().mIsPluginReady = false;
        }
        // Copies the now-false readiness into the flags, unless a failure is flagged, so the next
        // load installs every plugin again.
        installSuccess();
    }

    @Override
    public void firstFrameWhenDownloading(JSONObject update) {
        JSONObject gamingConfig = new JSONObject();
        // The updater's JSON is passed as a string under the download-start key.
        gamingConfig.put(KEY_NOTIFY_DOWNLOAD_START, update.toString());
        ACGGamePaaSService.getInteractManager().setGamingConfig(gamingConfig);
    }

    @Override
    public void onGameEvent(String id, String method, String resultCode, Object data, String message) {
        if (mCGGatherPluginsUpdater != null) {
            mCGGatherPluginsUpdater.onGameEvent(id, method, resultCode, data, message);
        }
    }

    public void onGamePrepared() {
        if (mCGGatherPluginsUpdater != null) {
            mCGGatherPluginsUpdater.onGamePrepared();
        }
    }

    @Override
    public void onFinishDownload(boolean success, String msg, JSONObject update) {
        LogUtil.i(TAG, "GatherPluginsUpdater.onFinishDownload info:" + update);
        JSONObject gamingConfig = new JSONObject();
        // update must be non-null. The same config object is both pushed to the game and attached
        // to the report.
        gamingConfig.put(KEY_NOTIFY_DOWNLOAD_FINISH, update.toString());
        ACGGamePaaSService.getInteractManager().setGamingConfig(gamingConfig);
        PluginReporter.report("downloadPluginsZip", gamingConfig, msg, (success ? "success" : "failure"), getBizId());
    }

    @Override
    public void onUpdatePluginsComplete(UpdateStep step, String msg, JSONObject duration, String runtimeLog) {
        LogUtil.i(TAG, "IPluginInitListener.GatherPluginsUpdater.onUpdatePluginsComplete step:" + step + ", runtime:" + runtimeLog);
        String api = "updatePluginComplete";
        // Maps the step to a report API name. A wait step also clears published versions, and a
        // step in none of the sets keeps "updatePluginComplete".
        if (UpdateStep.WAIT_STEP.contains(step)) {
            clearPluginVersionCode(); // 清理插件版本信息
            api = "updatePluginWait";
        } else if (UpdateStep.IGNORE_STEP.contains(step)) {
            api = "updatePluginIgnore";
        } else if (UpdateStep.ERROR_STEP.contains(step)) {
            api = "updatePluginError";
        } else if (UpdateStep.BLACKLIST_STEP.contains(step)) {
            api = "updatePluginBlackList";
        }
        // Every step except a wait step ends loading, including error and blacklist steps. For
        // example, an error step reports "updatePluginError" and still calls onAllInitSuccess,
        // which succeeds if the flags are ready.
        if (!UpdateStep.WAIT_STEP.contains(step)) {
            onAllInitSuccess();
        }
        // duration must be non-null. It is enriched in place before being sent.
        duration.put("step", step.name());
        duration.put("runtimeLog", runtimeLog);
        duration.put("isAllPluginReady", isAllPluginReady());
        PluginReporter.report(api, duration, msg, step.name(), getBizId());
        LogUtil.i(TAG, "IPluginInitListener.GatherPluginsUpdater.onUpdatePluginsComplete api:" + api);
    }

    private void onLoadCallback(boolean success, String msg) {
        // Any final result cancels the timeout first, so the warning never follows a delivered
        // result.
        removeHandleMsg();
        // Callbacks always run on the main thread: directly when already there, otherwise posted
        // to mMainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doLoadCallback(success, msg);
        } else {
            mMainHandler.post(() -> {
                doLoadCallback(success, msg);
            });
        }
    }

    private void doLoadCallback(boolean success, String msg) {
        // Every queued caller is notified, including callers already notified earlier. Callers
        // without a callback are only logged.
        for (LoadModel modelItem : mPluginLoadModelList) {
            if (modelItem == null) {
                continue;
            }

            PluginCallBack pluginCallBack = modelItem.pluginCallBack;

            if (pluginCallBack == null) {
                LogHelper.log(MessageBuilder.start("onLoadSuccessCallback,bizId=").append(modelItem.bizId).append(",initHandlerId="), modelItem.initHandlerId, TAG);
                continue;
            }

            if (success) {
                pluginCallBack.onPluginSuccess();
            } else {
                pluginCallBack.onPluginFail(msg);
            }
        }
    }

    @Override
    public void onOssTrafficReport(JSONObject params, String configUrl, long duration) {
        // The download duration is sent as a string next to the config URL.
        PluginReporter.report("downloadPluginsSize", params, configUrl, String.valueOf(duration), getBizId());
    }

    private String getBizId() {
        // Returns the first queued non-empty bizId, or "acg-default-instance" when none is queued.
        for (LoadModel modelItem : mPluginLoadModelList) {
            if (modelItem != null && !TextUtils.isEmpty(modelItem.bizId)) {
                return modelItem.bizId;
            }
        }

        return "acg-default-instance";
    }
}
