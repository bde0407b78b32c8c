package com.calbetra.agileplugin.proxy;

import android.os.Handler;
import android.os.Looper;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInitListener;
import com.calbetra.agileplugin.runtime.PluginClassLoader;

import logging.Logger2;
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
                Logger2.error(LogTags.getTag(mPluginName), "proxy start plugin fail: " + installResult);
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
}
