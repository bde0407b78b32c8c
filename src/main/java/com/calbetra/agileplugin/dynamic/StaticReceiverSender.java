/*
 * Delivers a broadcast directly, with no system registration. For each receiver that
 * LoadedApk.findReceivers matches by explicit component, a fresh instance is made through the
 * plugin's class loader and its onReceive is called on the calling thread. A failure in one
 * receiver is logged and the rest still run.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;

import logging.Logger;
import model.PluginInfo;

/** Hands a broadcast to the plugin's static receivers that it names, each created by the plugin's class loader. */
public class StaticReceiverSender {
    public static void sendToStaticReceiver(Intent intent, Context context, LoadedApk loadedApk, PluginInfo pluginInfo) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginInfo.name);
        // Nothing is delivered while the plugin has not been created or has no class loader yet.
        if (plugin == null || plugin.getClassLoader() == null) {
            return;
        }
        // The plugin's own context is preferred; the caller's is used only while the plugin has
        // none.
        Context receiverContext = plugin.getPluginContext() != null ? plugin.getPluginContext() : context;
        for (ActivityInfo info : loadedApk.findReceivers(intent)) {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) plugin.getClassLoader().loadClass(info.name).newInstance();
                // Lets extras of classes defined in the plugin be unmarshalled by the receiver.
                intent.setExtrasClassLoader(plugin.getClassLoader());
                receiver.onReceive(receiverContext, intent);
            } catch (Exception e) {
                Logger.error(DynamicProxyHelper.getTag(), "static receiver " + info.name + " fail", e);
            }
        }
    }
}
