/*
 * Lookups use the package info given at construction, or the one install reads from the apk when
 * the given info is null or empty. With neither, every find returns null or an empty list.
 * Activities, services and receivers are matched by the intent's explicit component, and providers
 * by authority. Each hit is paired with the plugin's current PluginInfo from AgilePluginManager.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import model.PluginInfo;
import utils.PackageInfoReader;

/**
 * The components that a plugin's apk declares (activities, services, providers, receivers), read
 * from its package info, so that intents and content uris aimed at them can be routed.
 */
public class LoadedApk {
    private final Application mHost;
    private final String mApkPath;
    private final String mPluginName;
    private final boolean mThirdPlugin;
    /**
     * Not final because install may replace it with the info read from the apk.
     */
    private PackageInfo mPackageInfo;

    public LoadedApk(Application host, String apkPath, String pluginName, boolean thirdPlugin, PackageInfo packageInfo) {
        mHost = host;
        mApkPath = apkPath;
        mPluginName = pluginName;
        mThirdPlugin = thirdPlugin;
        mPackageInfo = packageInfo;
    }

    /** Reads the components from the apk when the package info given holds none. */
    public void install() throws Exception {
        // An info whose four component arrays are all null counts as empty and is re-read from
        // mApkPath through the host's PackageManager.
        if (mPackageInfo == null || (mPackageInfo.activities == null && mPackageInfo.services == null
            && mPackageInfo.providers == null && mPackageInfo.receivers == null)) {
            mPackageInfo = PackageInfoReader.readPackageInfo(mHost.getPackageManager(), mApkPath);
        }
    }

    public boolean isThirdPlugin() {
        return mThirdPlugin;
    }

    private PluginInfo pluginInfo() {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(mPluginName);
        // When the manager has no plugin under this name yet, a new PluginInfo built from the name
        // alone is used.
        return plugin != null ? plugin.getPluginInfo() : new PluginInfo(mPluginName);
    }

    /**
     * Only explicit intents match, because an implicit intent has no component and yields null.
     * Only the class name is compared, so a component naming the host package and class com.x.Main
     * still finds the plugin's com.x.Main.
     */
    private static <T extends ComponentInfo> T byClass(T[] components, Intent intent) {
        ComponentName target = intent.getComponent();
        if (components == null || target == null) {
            return null;
        }
        for (T c : components) {
            if (target.getClassName().equals(c.name)) {
                return c;
            }
        }
        return null;
    }

    public DynamicComponentInfo findActivity(Intent intent, Context context) {
        ActivityInfo info = mPackageInfo == null ? null : byClass(mPackageInfo.activities, intent);
        return info == null ? null : new DynamicComponentInfo(info, pluginInfo());
    }

    public DynamicComponentInfo findService(Intent intent, Context context) {
        ServiceInfo info = mPackageInfo == null ? null : byClass(mPackageInfo.services, intent);
        return info == null ? null : new DynamicComponentInfo(info, pluginInfo());
    }

    /** The provider one of whose authorities (";"-separated) is authority. */
    public DynamicComponentInfo findProvider(String authority) {
        if (mPackageInfo == null || mPackageInfo.providers == null || authority == null) {
            return null;
        }
        for (ProviderInfo p : mPackageInfo.providers) {
            // An authority declared as "a;b" is split, so a lookup of "b" matches it; each part
            // must equal the authority exactly.
            if (p.authority != null && Arrays.asList(p.authority.split(";")).contains(authority)) {
                return new DynamicComponentInfo(p, pluginInfo());
            }
        }
        return null;
    }

    /** The receivers the intent names (static receivers are reached by an explicit component). */
    public List<ActivityInfo> findReceivers(Intent intent) {
        ActivityInfo info = mPackageInfo == null ? null : byClass(mPackageInfo.receivers, intent);
        // Holds at most one receiver, since byClass returns the first declared receiver whose name
        // matches.
        return info == null ? Collections.emptyList() : new ArrayList<>(Collections.singletonList(info));
    }
}
