/*
 * Coordinates installs for the host, and initPluginInfo must run first: it supplies the
 * Application and host class loader that each AgilePlugin is built with, and until it runs every
 * install fails with code -1000. install records the info and the listeners under the plugin name,
 * then, on a pooled thread, gets or creates the plugin's AgilePlugin and lets it run up to the
 * asked step. onInstallResult fans the result out to the init listeners. A complete, successful
 * result also runs notifyUpdate, which calls the plugin's update and hands the outcome to the
 * update listeners.
 */
package com.calbetra.agileplugin;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.calbetra.agileplugin.dynamic.DynamicProxyHelper;
import com.calbetra.agileplugin.entity.InstallStep;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import config.VersionStore;
import listener.PluginUpdateListener;
import logging.Logger;
import model.InstallResult;
import model.PluginInfo;
import model.UpdateResult;
import utils.LogTags;

/**
 * Keeps the host's plugins by name: their infos, their AgilePlugin executors and the listeners
 * waiting on each install. install runs the plugin's install steps on a background thread and
 * tells every listener of that plugin how it ended; a completed install is followed by an update
 * check whose result goes to the update listeners. A plugin the host did not describe gets the
 * base version "1" and the apk NAME.apk under the remote base URL, a setting (system property
 * "agileplugin.remote.base", this machine by default).
 */
public class AgilePluginManager {
    private static final String TAG = LogTags.getTag("AgilePluginManager");
    private static final AgilePluginManager INSTANCE = new AgilePluginManager();

    /**
     * The first info stored for a name wins, whether it came from registerPluginInfo or from the
     * default that getPluginInfo builds; later infos for that name are ignored.
     */
    private final Map<String, PluginInfo> mPluginInfos = new ConcurrentHashMap<>();
    /**
     * One AgilePlugin per name, created lazily on an install thread by getOrCreatePlugin; nothing
     * here removes an entry.
     */
    private final Map<String, AgilePlugin> mPlugins = new ConcurrentHashMap<>();
    /**
     * Lists are CopyOnWriteArrayList (see add), so the loops in onInstallResult walk a snapshot
     * while a listener removes itself from inside its callback, as PluginProxy's does.
     */
    private final Map<String, List<PluginInitListener>> mInitListeners = new ConcurrentHashMap<>();
    private final Map<String, List<PluginUpdateListener>> mUpdateListeners = new ConcurrentHashMap<>();
    /**
     * A cached pool gives each queued install an idle or new thread, so two installs of the same
     * plugin can run at once. Daemon threads do not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AgilePluginInstall");
        t.setDaemon(true);
        return t;
    });
    /** Makes the view a proxy activity shows while its plugin loads. */
    public interface LoadingViewProvider {
        View createLoadingView(Context context);
    }

    /**
     * ProgressBar::new fits createLoadingView(Context) through the ProgressBar(Context)
     * constructor, so the loading view is a default ProgressBar.
     */
    private final LoadingViewProvider mLoadingViewProvider = ProgressBar::new;
    /**
     * Volatile because initPluginInfo writes these on the caller's thread while install threads
     * read them.
     */
    private volatile Application mApplication;
    private volatile ClassLoader mHostClassLoader;

    public static AgilePluginManager instance() {
        return INSTANCE;
    }

    /**
     * Calling this again replaces both fields for plugins created afterwards; AgilePlugin
     * instances already in mPlugins keep what they were built with.
     */
    public void initPluginInfo(Application application, ClassLoader hostClassLoader) {
        mApplication = application;
        mHostClassLoader = hostClassLoader;
        AgileHostRuntime.init(application);
    }

    /** Describes a plugin before its install; a plugin already known keeps its info. */
    public void registerPluginInfo(PluginInfo info) {
        mPluginInfos.putIfAbsent(info.name, info);
    }

    private PluginInfo getPluginInfo(String name) {
        PluginInfo info = mPluginInfos.get(name);
        // Unknown name: build a default, e.g. "video" gets version "1" and a remotePath of the
        // base followed by "/video.apk".
        if (info == null) {
            info = new PluginInfo(name);
            info.version = "1";
            info.remotePath = System.getProperty("agileplugin.remote.base", "http://127.0.0.1/agileplugin") + "/" + name + ".apk";
            PluginInfo old = mPluginInfos.putIfAbsent(name, info);
            // Another thread stored an info between get and putIfAbsent; use that one so every
            // caller shares a single instance.
            if (old != null) {
                info = old;
            }
        }
        return info;
    }

    public LoadingViewProvider getLoadingViewProvider() {
        return mLoadingViewProvider;
    }

    public AgilePlugin getPlugin(String name) {
        return name == null ? null : mPlugins.get(name);
    }

    /**
     * Synchronized so that concurrent installs of one name create a single AgilePlugin; the
     * get-then-put below is not atomic on the map alone.
     */
    private synchronized AgilePlugin getOrCreatePlugin(String name) {
        AgilePlugin plugin = mPlugins.get(name);
        if (plugin == null) {
            plugin = new AgilePlugin(mHostClassLoader, mApplication, name, getPluginInfo(name));
            mPlugins.put(name, plugin);
        }
        return plugin;
    }

    public boolean isPluginReady(String name) {
        AgilePlugin plugin = getPlugin(name);
        // Looks up without creating, so a plugin that was never installed is simply not ready.
        return plugin != null && plugin.getInstallResult().isSuccess();
    }

    /** True while no version of the plugin has been recorded on this device. */
    public boolean isFirstInstall(String name) {
        // Before initPluginInfo there is no Application to read versions from, so every plugin
        // counts as a first install.
        return mApplication == null || VersionStore.getVersion(mApplication, name) == null;
    }

    public void install(String name, PluginInitListener listener, PluginUpdateListener updateListener) {
        install(getPluginInfo(name), InstallStep.INSTALL_COMPLETE, listener, updateListener);
    }

    public void install(PluginInfo info, PluginInitListener listener, PluginUpdateListener updateListener) {
        install(info, InstallStep.INSTALL_COMPLETE, listener, updateListener);
    }

    /**
     * Listeners are registered before the task is queued, so they hear even a result that arrives
     * at once. add skips a null listener and one already present, so passing the same listener
     * twice gives one callback.
     */
    public void install(PluginInfo info, InstallStep step, PluginInitListener listener,
                        PluginUpdateListener updateListener) {
        final String name = info.name;
        // Because registerPluginInfo keeps the first info, an info for an already-known name has
        // no effect on the plugin that getOrCreatePlugin builds.
        registerPluginInfo(info);
        add(mInitListeners, name, listener);
        add(mUpdateListeners, name, updateListener);
        mExecutor.execute(() -> {
            AgilePlugin plugin;
            try {
                // Reported through the same listener path as an install error, with code -1000,
                // rather than thrown to the caller.
                if (mApplication == null) {
                    throw new IllegalStateException("initPluginInfo has not run");
                }
                plugin = getOrCreatePlugin(name);
            } catch (Exception e) {
                Logger.error(TAG, "create plugin " + name + " fail", e);
                InstallResult result = new InstallResult(name);
                result.setError(-1000, e);
                onInstallResult(name, step, result);
                return;
            }
            // The cast gives the lambda the InstallListener type; every result is routed back with
            // the step that was asked for.
            plugin.install(step, (InstallListener) result -> onInstallResult(name, step, result));
        });
    }

    /**
     * A failure goes to onInitFailure. A success at INSTALL_COMPLETE goes to onInitSuccess. A
     * success that stopped earlier, e.g. an install asked to stop at INSTALL_DEX, goes to
     * onInitSuspend. Listeners stay registered until they remove themselves.
     */
    private void onInstallResult(String name, InstallStep step, InstallResult result) {
        Logger.info(TAG, "install result: " + result);
        List<PluginInitListener> listeners = mInitListeners.get(name);
        if (listeners == null) {
            // With no init listener ever registered for the name, the update check below is
            // skipped too.
            return;
        }
        for (PluginInitListener l : listeners) {
            if (result.isFailure()) {
                l.onInitFailure(result);
            } else if (result.getInstallStep() == InstallStep.INSTALL_COMPLETE) {
                l.onInitSuccess(result);
            } else {
                l.onInitSuspend(result);
            }
        }
        if (!result.isFailure() && result.getInstallStep() == InstallStep.INSTALL_COMPLETE) {
            notifyUpdate(name);
        }
    }

    /**
     * Runs update() on the calling thread and only when at least one update listener exists.
     * resultCode 0 or above counts as success (e.g. 0), and a negative code as failure (e.g. -1).
     */
    private void notifyUpdate(String name) {
        List<PluginUpdateListener> listeners = mUpdateListeners.get(name);
        AgilePlugin plugin = getPlugin(name);
        if (listeners == null || listeners.isEmpty() || plugin == null) {
            return;
        }
        UpdateResult result = plugin.update();
        for (PluginUpdateListener l : listeners) {
            if (result.resultCode >= 0) {
                l.onUpdateSuccess(result);
            } else {
                l.onUpdateFailure(result);
            }
        }
    }

    public void removePluginInitListener(String name, PluginInitListener listener) {
        remove(mInitListeners, name, listener);
    }

    public void removePluginUpdateListener(String name, PluginUpdateListener listener) {
        remove(mUpdateListeners, name, listener);
    }

    /** Turns a plugin's content uri into the uri of the host's provider that stands for it. */
    public Uri contentResolverUriConvert(String pluginName, Uri uri) {
        AgilePlugin plugin = getPlugin(pluginName);
        // A plugin not created yet leaves the uri as it was.
        return plugin == null ? uri : DynamicProxyHelper.convertProviderUri(plugin.getPluginInfo(), uri);
    }

    private static <T> void add(Map<String, List<T>> map, String name, T item) {
        if (item == null) {
            return;
        }
        // computeIfAbsent creates the list once per name, even when several threads add the first
        // listener together.
        List<T> list = map.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(item)) {
            list.add(item);
        }
    }

    /**
     * Tolerates a null name, an unknown name and a null item; a list emptied by removal stays in
     * the map.
     */
    private static <T> void remove(Map<String, List<T>> map, String name, T item) {
        List<T> list = name == null ? null : map.get(name);
        if (list != null && item != null) {
            list.remove(item);
        }
    }
}
