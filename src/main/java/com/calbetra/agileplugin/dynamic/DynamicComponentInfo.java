package com.calbetra.agileplugin.dynamic;

import android.content.pm.ComponentInfo;

import model.PluginInfo;

/** One component declared in a plugin's apk, with the plugin it belongs to. */
public class DynamicComponentInfo {
    public final ComponentInfo componentInfo;
    public final PluginInfo pluginInfo;

    public DynamicComponentInfo(ComponentInfo componentInfo, PluginInfo pluginInfo) {
        this.componentInfo = componentInfo;
        this.pluginInfo = pluginInfo;
    }
}
