package com.calbetra.agileplugin.dynamic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;

import com.calbetra.agileplugin.AgileHostRuntime;

import java.util.Collections;
import java.util.Set;

import model.PluginInfo;

/**
 * The host's transit components that stand for plugin components: an intent for a plugin
 * activity or service is sent to the transit, which carries the plugin and the target class in
 * its extras; a plugin provider is reached through the transit provider's authority.
 */
public class DynamicProcessManager {
    public static final String EXTRA_TARGET = "agile_target_component";
    private static final String TRANSIT = "com.calbetra.agileplugin.dynamic.transit.";
    private static final DynamicProcessManager INSTANCE = new DynamicProcessManager();

    public static DynamicProcessManager getInstance() {
        return INSTANCE;
    }

    private static String hostPackage() {
        Context context = AgileHostRuntime.getContext();
        return context != null ? context.getPackageName() : "";
    }

    /** The processes the transit components run in: the host's main process. */
    public Set<String> getProcesses() {
        return Collections.singleton(hostPackage());
    }

    public ProviderInfo getProviderInfo(DynamicComponentInfo info) {
        if (!(info.componentInfo instanceof ProviderInfo)) {
            return null;
        }
        ProviderInfo transit = new ProviderInfo((ProviderInfo) info.componentInfo);
        transit.packageName = hostPackage();
        transit.name = TRANSIT + "AgileTransitProvider0";
        transit.authority = hostPackage() + ".agile.transit.provider";
        return transit;
    }

    public Intent buildIntent(DynamicComponentInfo info, Intent intent, PluginInfo pluginInfo) {
        String transit = info.componentInfo instanceof ActivityInfo ? "AgileTransitActivity0" : "AgileTransitService0";
        Intent out = new Intent(intent);
        out.setComponent(new ComponentName(hostPackage(), TRANSIT + transit));
        out.putExtra("agile_plugin_info", pluginInfo.toExtra());
        out.putExtra(EXTRA_TARGET, info.componentInfo.name);
        return out;
    }
}
