package com.calbetra.agileplugin.proxy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInitListener;
import com.calbetra.agileplugin.runtime.PluginClassLoader;

import logging.Logger;
import model.InstallResult;
import model.PluginInfo;
import utils.LogTags;

/** Starts a plugin for a proxy component and runs the component's init on the main thread once it is installed. */
public class PluginProxy {
    private final String mPluginName;
    private final PluginInfo mPluginInfo;

    public PluginProxy(String pluginName) {
        mPluginName = pluginName;
        mPluginInfo = null;
    }

    public PluginProxy(PluginInfo pluginInfo) {
        mPluginName = pluginInfo.name;
        mPluginInfo = pluginInfo;
    }

    public void startAndDoInit(final Runnable init) {
        PluginInitListener listener = new PluginInitListener() {
            @Override
            public void onInitSuccess(InstallResult installResult) {
                AgilePluginManager.instance().removePluginInitListener(mPluginName, this);
                new Handler(Looper.getMainLooper()).post(init);
            }

            @Override
            public void onInitFailure(InstallResult installResult) {
                AgilePluginManager.instance().removePluginInitListener(mPluginName, this);
                Logger.error(LogTags.getTag(mPluginName), "proxy start plugin fail: " + installResult);
            }

            @Override
            public void onInitSuspend(InstallResult installResult) {
            }
        };
        if (mPluginInfo != null) {
            AgilePluginManager.instance().install(mPluginInfo, listener, null);
        } else {
            AgilePluginManager.instance().install(mPluginName, listener, null);
        }
    }

    /**
     * For a plugin started from the host's dex (optimized start-up), the component class is found
     * through the plugin class loader, which falls back to the host's.
     */
    public static Class<?> getOptComponentClazz(Object component, PluginClassLoader loader, String pluginName,
                                                String className) throws ClassNotFoundException {
        return loader.loadClass(className);
    }

    public static boolean isProxyActivity(Object activity) {
        return activity instanceof PluginProxyActivity;
    }

    public static boolean isPluginActivity(Object activity) {
        return activity instanceof Activity && !(activity instanceof PluginProxyActivity);
    }

    /** Binds the plugin activity to the proxy activity that hosts it (or, with force, rebuilds that host). */
    public static void initCallback(ActivityInfo activityInfo, Activity realActivity, Activity pluginActivity, boolean force) {
        if (realActivity instanceof PluginProxyActivity) {
            ((PluginProxyActivity) realActivity).initCallback(activityInfo, pluginActivity, force);
        } else if (force && realActivity != null) {
            realActivity.recreate();
        }
    }
}
