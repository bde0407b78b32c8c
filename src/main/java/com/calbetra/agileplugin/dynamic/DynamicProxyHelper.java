/*
 * Routes host requests into a plugin's components: starting activities, starting or binding
 * services, reaching content providers and delivering static broadcasts. The public start and bind
 * methods first ask shouldProxyActivity or shouldProxyService whether the intent belongs to the
 * plugin. They then tag the intent with the plugin info and look up a DynamicComponentInfo through
 * the plugin's LoadedApk. When that lookup misses, installPluginThen installs the plugin up to
 * INSTALL_LOADED_APK and repeats the lookup in a callback, so the real start can happen after the
 * method has returned. DynamicProcessManager.buildIntent turns the match into the intent that is
 * actually sent, and ActivityStarter implementations decide how an activity intent is launched.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInitListener;
import com.calbetra.agileplugin.entity.InstallStep;

import model.InstallResult;
import model.PluginInfo;

import logging.Logger;

import utils.LogTags;

public class DynamicProxyHelper {

    public static final String TAG = LogTags.getTag("DynamicProxyHelper");

    /**
     * Returns null when the intent is not proxied or the plugin has no PluginInfo; otherwise it
     * returns whatever startService2 reports.
     */
    public static ComponentName startPluginService(AgilePlugin plugin, Intent intent, Context context) {
        if (plugin != null && intent != null && shouldProxyService(intent, context, plugin)) {
            return startService2(plugin.getPluginInfo(), intent, context);
        }
        return null;
    }

    public static String getTag() {
        return TAG;
    }

    /** 通过Uri前缀获取对应Provider的Uri */
    public static Uri convertProviderUri(PluginInfo pluginInfo, Uri uri) {
        // Every failure path returns the input uri unchanged: missing arguments, a plugin that
        // isn't ready, no authority found, or no matching dynamic provider.
        if (pluginInfo == null || uri == null) {
            return uri;
        }

        if (!AgilePluginManager.instance().isPluginReady(pluginInfo.name)) {
            Logger.error(TAG,
                    "call plugin provider plugin not install: " + pluginInfo.name + " uri: " + uri);
            return uri;
        }

        String originUriStr = uri.toString();
        String authority = null;
        if (!TextUtils.isEmpty(originUriStr)) {
            int schemeEndIndex = originUriStr.indexOf("://");
            // Requires at least one character after '://'. A string without '://' leaves authority
            // null, so findDynamicProvider returns null and the uri comes back unchanged.
            if (schemeEndIndex >= 0 && originUriStr.length() >= schemeEndIndex + 4) {
                String withoutScheme = originUriStr.substring(schemeEndIndex + 3);
                int authorityEndIndex = withoutScheme.indexOf("/");
                if (authorityEndIndex > 0) {
                    authority = withoutScheme.substring(0, authorityEndIndex);
                } else {
                    authority = withoutScheme;
                }
            }
        }
        DynamicComponentInfo dynamicProvider = findDynamicProvider(pluginInfo.name, authority);
        ProviderInfo providerInfo = null;
        if (dynamicProvider != null) {
            // Maps the plugin's declared provider to the ProviderInfo of the host component that
            // DynamicProcessManager assigned for it; that authority becomes the new URI authority.
            providerInfo = DynamicProcessManager.getInstance().getProviderInfo(dynamicProvider);
        }
        if (providerInfo == null) {
            Logger.error(TAG,
                    "call plugin provider dynamic provider not find, plugin: " + pluginInfo.name + " uri: " + uri);
            return uri;
        }
        // 将agile://authority -> agile://componentProcessAuthority/pluginName/authority
        int startLen = originUriStr.indexOf("://") + 3;
        StringBuilder modifiedBuilder = new StringBuilder();
        modifiedBuilder.append(originUriStr.substring(0, startLen))
                .append(providerInfo.authority)
                .append("/")
                .append(pluginInfo.name)
                .append("/")
                .append(originUriStr.substring(startLen));
        String modifiedUri = modifiedBuilder.toString();

        return Uri.parse(modifiedUri);
    }

    public static DynamicComponentInfo findDynamicProvider(String pluginName, String authority) {
        // Returns null unless both strings are non-empty and the plugin is registered with a
        // LoadedApk; the match itself comes from LoadedApk.findProvider.
        if (TextUtils.isEmpty(pluginName) || TextUtils.isEmpty(authority)) {
            return null;
        }
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        if (plugin == null) {
            return null;
        }
        LoadedApk loadedApk = plugin.getLoadedApk();
        if (loadedApk == null) {
            return null;
        }
        return loadedApk.findProvider(authority);
    }
    /**
     * Installs the plugin only up to INSTALL_LOADED_APK and runs the runnable once that step is
     * reached, either on success or on a suspend at that step or later. The listener removes
     * itself by plugin name before running. On failure the runnable never runs.
     */
    public static void installPluginThen(PluginInfo pluginInfo, Runnable runnable) {
        AgilePluginManager.instance().install(pluginInfo, InstallStep.INSTALL_LOADED_APK, new PluginInitListener() {
            @Override
            public void onInitSuccess(InstallResult installResult) {
                AgilePluginManager.instance().removePluginInitListener(installResult.getPluginName(),this);
                runnable.run();
            }

            @Override
            public void onInitFailure(InstallResult installResult) {

            }

            @Override
            public void onInitSuspend(InstallResult installResult) {
                Logger.error(getTag(), "plugin install by step: " + installResult.getInstallStep());
                // compareTo >= 0 means the step reached is INSTALL_LOADED_APK or later in
                // InstallStep's ordering. An earlier suspend leaves the listener registered and
                // the runnable waiting.
                if (installResult.getInstallStep().compareTo(InstallStep.INSTALL_LOADED_APK) >= 0) {
                    AgilePluginManager.instance().removePluginInitListener(installResult.getPluginName(), this);
                    runnable.run();
                }
            }
        }, null);
    }

    /**
     * pluginInfo and intent must be non-null, since both are dereferenced before any check. The
     * plugin info goes into the intent first so both the immediate and the deferred path send it.
     * On a miss the lookup is retried after installation, so this method may return before
     * anything starts. Launch failures are logged and never thrown to the caller.
     */
    public static void startPluginActivity(final PluginInfo pluginInfo, final Context context, final Intent intent,
                                      final ActivityStarter activityStarter) {
        intent.putExtra("agile_plugin_info", pluginInfo.toExtra());
        DynamicComponentInfo dynamicActivityInfo = findActivityInfo(context, pluginInfo.name, intent);
        if (dynamicActivityInfo == null) {
            Logger.error(TAG, "start activity: " + intent + ", dynamic activity info is null, try to load plugin info.");
            installPluginThen(pluginInfo, new Runnable() {
                @Override
                public void run() {
                    // Repeats the same LoadedApk lookup now that installation has reached the
                    // LoadedApk step; null here means the plugin has no matching activity.
                    DynamicComponentInfo loadedActivityInfo = loadActivityInfo(context, pluginInfo.name, intent);
                    if (loadedActivityInfo != null) {
                        Logger.error(getTag(), "start activity: " + intent + ", dynamic activity info: " + loadedActivityInfo.componentInfo.name + ", start it.");
                        try {
                            Intent interceptIntent = DynamicProcessManager.getInstance().buildIntent(loadedActivityInfo, intent, pluginInfo);
                            activityStarter.start(interceptIntent);
                        } catch (Exception e) {
                            Logger.error(getTag(),
                                    "start activity fail, intent: " + intent + ", activity name: "
                                            + loadedActivityInfo.componentInfo.name
                                            + ", plugin: " + loadedActivityInfo.pluginInfo.name, e);
                        }
                    } else {
                        Logger.error(getTag(), "start activity: " + intent + ", dynamic activity info is null, maybe not exist.");
                    }
                }
            });
            return;
        }
        Logger.error(TAG, "start activity: " + intent + ", dynamic activity info: " + dynamicActivityInfo.componentInfo.name + ", start it.");
        try {
            // buildIntent turns the matched plugin component into the intent that is actually
            // launched. An exception there or in the starter is only logged.
            Intent interceptIntent = DynamicProcessManager
                    .getInstance()
                    .buildIntent(dynamicActivityInfo, intent, pluginInfo);
            activityStarter.start(interceptIntent);
        } catch (Exception e) {
            Logger.error(TAG, "start activity fail, intent: " + intent + ", activity name: "
                    + dynamicActivityInfo.componentInfo.name
                    + ", plugin: " + dynamicActivityInfo.pluginInfo.name, e);
        }
    }

    /**
     * 将Broadcast 分发到 Plugin 中去
     *
     * @param pluginInfo 插件信息
     * @param intent 需要分发的 Intent
     */
    public static void dispatchStaticReceiverBroadcast(PluginInfo pluginInfo, Intent intent, Context context) {
        // Does nothing for null arguments or when the plugin declares no static receivers, so such
        // plugins are never installed just for a broadcast.
        if (pluginInfo != null
            && intent != null) {
            if (!pluginInfo.hasStaticReceiver) {
                return;
            }
            // A ready plugin gets the broadcast at once. Otherwise a full install starts, and the
            // broadcast is delivered from onInitSuccess or dropped with a log on failure.
            if (AgilePluginManager.instance().isPluginReady(pluginInfo.name)) {
                AgilePlugin agilePlugin = AgilePluginManager.instance().getPlugin(pluginInfo.name);
                if (agilePlugin == null) {
                    return;
                }
                LoadedApk loadedApk = agilePlugin.getLoadedApk();
                if (loadedApk == null) {
                    return;
                }
                StaticReceiverSender.sendToStaticReceiver(intent, context, loadedApk, pluginInfo);
            } else {
                // No target step is given here and suspends are ignored, so delivery waits for a
                // successful full install, unlike installPluginThen.
                AgilePluginManager.instance().install(pluginInfo, new PluginInitListener() {

                    @Override
                    public void onInitSuccess(InstallResult installResult) {
                        AgilePlugin agilePlugin = AgilePluginManager.instance().getPlugin(pluginInfo.name);
                        if (agilePlugin == null) {
                            return;
                        }
                        LoadedApk loadedApk = agilePlugin.getLoadedApk();
                        if (loadedApk == null) {
                            return;
                        }
                        StaticReceiverSender.sendToStaticReceiver(intent, context, loadedApk, pluginInfo);
                    }

                    @Override
                    public void onInitFailure(InstallResult installResult) {
                        Logger.error(getTag(), "send broadcast to static receiver, install third " + pluginInfo.name + " fail, installResult: " + installResult.toString());
                    }

                    @Override
                    public void onInitSuspend(InstallResult installResult) {
                    }
                }, null);
                // Logged right after the install request, before the install and the delivery have
                // finished.
                Logger.info(TAG, "send broadcast to static receiver,  plugin install: " + pluginInfo.name + " intent: " + intent);
            }
        }
    }

    /**
     * Returns true when the intent was taken over for the plugin, meaning the caller must not
     * start it itself, and false when the caller should start it normally. A null PluginInfo still
     * returns true, and then nothing is started.
     */
    public static boolean startActivityWithContext(AgilePlugin plugin, Context context, Intent intent, Bundle bundle) {
        if (plugin != null && intent != null && shouldProxyActivity(intent, context, plugin)) {
            PluginInfo pluginInfo = plugin.getPluginInfo();
            if (pluginInfo == null) {
                return true;
            }
            startPluginActivity(pluginInfo, context, intent, new ContextActivityStarter(bundle, context));
            return true;
        }
        return false;
    }

    /**
     * Same contract as startActivityWithContext; the result comes back to activity under
     * requestCode.
     */
    public static boolean startActivityForResult(AgilePlugin plugin, Activity activity, Intent intent, int requestCode, Bundle bundle) {
        if (plugin != null && intent != null && shouldProxyActivity(intent, activity, plugin)) {
            PluginInfo pluginInfo = plugin.getPluginInfo();
            if (pluginInfo == null) {
                return true;
            }
            startPluginActivity(pluginInfo, activity, intent, new ActivityResultStarter(activity, requestCode, bundle));
            return true;
        }
        return false;
    }

    /**
     * Same contract, and target must also be non-null; the launch goes through
     * FragmentActivityStarter.
     */
    public static boolean startActivityForFragment(AgilePlugin plugin, Activity activity, Fragment target, Intent intent, int requestCode, Bundle bundle) {
        if (plugin != null && intent != null && target != null && shouldProxyActivity(intent, activity, plugin)) {
            PluginInfo pluginInfo = plugin.getPluginInfo();
            if (pluginInfo == null) {
                return true;
            }
            startPluginActivity(pluginInfo, activity, intent, new FragmentActivityStarter(activity, target, requestCode, bundle));
            return true;
        }
        return false;
    }

    /**
     * Same contract, and flywheel must also be non-null; the launch goes through ChildActivityStarter with
     * activity, flywheel, requestCode and bundle.
     */
    public static boolean startActivityWithResultView(AgilePlugin plugin, Activity activity, Activity flywheel, Intent intent, int requestCode, Bundle bundle) {
        if (plugin != null && intent != null && flywheel != null && shouldProxyActivity(intent, activity, plugin)) {
            PluginInfo pluginInfo = plugin.getPluginInfo();
            if (pluginInfo == null) {
                return true;
            }
            startPluginActivity(pluginInfo, activity, intent, new ChildActivityStarter(activity, flywheel, requestCode, bundle));
            return true;
        }
        return false;
    }

    /**
     * 用于启动代理后 Intent 的回调
     */
    public interface ActivityStarter {
        /**
         * Receives the intent built by DynamicProcessManager and launches it; each implementation
         * carries the caller, request code and options that its launch needs.
         */
        void start(Intent intent);
    }

    /**
     * Resolves the intent with the host's PackageManager. An intent the host cannot resolve is
     * proxied. One that resolves to the base application's package is left to the system, one that
     * resolves to the plugin application's package is proxied, and any other package is not. The
     * base package is checked first, so it wins if both are equal. agilePlugin must be non-null.
     */
    public static boolean shouldProxyActivity(Intent intent, Context context, AgilePlugin agilePlugin) {
        if (!agilePlugin.isDynamicProxyEnable()) {
            return false;
        }
        ComponentInfo resolveActivityInfo = intent.resolveActivityInfo(context.getPackageManager(), 0);
        if (resolveActivityInfo == null) {
            return true;
        }
        if (agilePlugin.getBaseApplication().getPackageName().equals(resolveActivityInfo.packageName)) {
            return false;
        }
        if (agilePlugin.getApplication().getPackageName().equals(resolveActivityInfo.packageName)) {
            return true;
        }
        return false;
    }

    /**
     * 查找插件中与 intent 匹配的动态 Activity 信息
     *
     * @param context
     * @param name
     * @param intent
     */
    public static DynamicComponentInfo findActivityInfo(Context context, String name, Intent intent) {
        // Returns null for a null intent, an empty name, an unknown plugin or a plugin with no
        // LoadedApk yet. That last case sends startPluginActivity into the install path.
        if (intent == null) {
            return null;
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(name);
        if (plugin == null) {
            return null;
        }
        LoadedApk loadedApk = plugin.getLoadedApk();
        if (loadedApk == null) {
            return null;
        }
        return loadedApk.findActivity(intent, context);
    }

    /**
     * Same null rules as findActivityInfo, but matches against the plugin's services.
     */
    public static DynamicComponentInfo findServiceInfo(Context context, String name, Intent intent) {
        if (intent == null) {
            return null;
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(name);
        if (plugin == null) {
            return null;
        }
        LoadedApk loadedApk = plugin.getLoadedApk();
        if (loadedApk == null) {
            return null;
        }
        return loadedApk.findService(intent, context);
    }

    /**
     * Delegates to findActivityInfo; used for the second lookup after installPluginThen.
     */
    public static DynamicComponentInfo loadActivityInfo(Context context, String pluginName, Intent intent) {
        return findActivityInfo(context, pluginName, intent);
    }

    /**
     * Skips shouldProxyActivity, so any intent passed here is routed to the plugin; null arguments
     * do nothing.
     */
    public static void startActivityWithContext(PluginInfo pluginInfo, Intent intent, Context context, Bundle options) {
        if (pluginInfo != null && intent != null && context != null) {
            startPluginActivity(pluginInfo, context, intent, new ContextActivityStarter(options, context));
        }
    }

    /**
     * Like the PluginInfo overload of startActivityWithContext, but the result comes back to
     * activity under requestCode.
     */
    public static void startActivityInfoForResult(PluginInfo pluginInfo, Activity activity, Intent intent, int requestCode, Bundle options) {
        if (pluginInfo != null && intent != null && activity != null) {
            startPluginActivity(pluginInfo, activity, intent, new ActivityResultStarter(activity, requestCode, options));
        }
    }

    /**
     * Returns false when the intent is not proxied, and also when the proxied bind was deferred or
     * failed; see bindService2.
     */
    public static boolean bindPluginService(AgilePlugin plugin, Intent intent, ServiceConnection conn, int flags, Context context) {
        if (plugin != null && intent != null && shouldProxyService(intent, context, plugin)) {
            return bindService2(plugin.getPluginInfo(), intent, conn, flags, context);
        }
        return false;
    }

    /**
     * Returns null for null arguments. When the service is not found yet, the start is deferred
     * through installPluginThen, and a ComponentName for the transit service name in the host
     * package is returned before anything has started. Otherwise it returns the plugin service's
     * name, even if the start threw and was only logged.
     */
    public static ComponentName startService2(final PluginInfo pluginInfo, Intent intent, final Context context) {
        if (pluginInfo == null || intent == null || context == null) {
            return null;
        }

        intent.putExtra("agile_plugin_info", pluginInfo.toExtra());
        DynamicComponentInfo dynamicServiceInfo = findServiceInfo(context, pluginInfo.name, intent);
        if (dynamicServiceInfo == null) {
            Logger.error(TAG, "start service: " + intent + ", dynamic service info is null, try to load plugin info.");
            installPluginThen(pluginInfo, new Runnable() {
                @Override
                public void run() {
                    DynamicComponentInfo dynamicServiceInfo = loadServiceInfo(context, pluginInfo.name, intent);
                    if (dynamicServiceInfo != null) {
                        Logger.error(getTag(), "start service: " + intent + ", dynamic service info: " + dynamicServiceInfo.componentInfo.name + ", start it.");
                        try {
                            Intent interceptIntent = DynamicProcessManager.getInstance().buildIntent(dynamicServiceInfo, intent, pluginInfo);
                            context.getApplicationContext().startService(interceptIntent);
                        } catch (Exception e) {
                            Logger.error(getTag(),
                                    "start service fail, intent:" + intent + " service name:"
                                            + dynamicServiceInfo.componentInfo.name + " plugin:" + dynamicServiceInfo.pluginInfo.name, e);
                        }
                    } else {
                        Logger.error(getTag(), "start service: " + intent + ", dynamic service info is null, maybe not exist.");
                    }
                }
            });
            return new ComponentName(context.getPackageName(), "com.calbetra.agileplugin.dynamic.transit.AgileTransitService0");
        }
        Logger.error(TAG, "start service: " + intent + ", dynamic service info: " + dynamicServiceInfo.componentInfo.name + ", start it.");
        try {
            Intent interceptIntent = DynamicProcessManager.getInstance().buildIntent(dynamicServiceInfo, intent, pluginInfo);
            context.getApplicationContext().startService(interceptIntent);
        } catch (Exception e) {
            Logger.error(TAG, "start service fail, intent:" + intent + " service name:"
                    + dynamicServiceInfo.componentInfo.name + " plugin:" + dynamicServiceInfo.pluginInfo.name, e);
        }
        return new ComponentName(dynamicServiceInfo.componentInfo.packageName, dynamicServiceInfo.componentInfo.name);
    }

    /**
     * The deferred path returns false at once even though the bind may succeed later, and conn
     * still gets the connection then. The immediate path returns bindService's own result, or
     * false if building the intent or binding throws.
     */
    public static boolean bindService2(final PluginInfo pluginInfo, Intent intent, final ServiceConnection conn, final int flags, final Context context) {
        if (pluginInfo == null || intent == null || context == null) {
            return false;
        }

        intent.putExtra("agile_plugin_info", pluginInfo.toExtra());
        DynamicComponentInfo dynamicServiceInfo = findServiceInfo(context, pluginInfo.name, intent);
        if (dynamicServiceInfo == null) {
            Logger.error(TAG, "bind service: " + intent + ", dynamic service info is null, try to load plugin info.");
            installPluginThen(pluginInfo, new Runnable() {
                @Override
                public void run() {
                    DynamicComponentInfo dynamicServiceInfo = loadServiceInfo(context, pluginInfo.name, intent);
                    if (dynamicServiceInfo != null) {
                        Logger.error(getTag(), "bind service: " + intent + ", dynamic service info: " + dynamicServiceInfo.componentInfo.name + ", start it.");
                        try {
                            Intent interceptIntent = DynamicProcessManager.getInstance().buildIntent(dynamicServiceInfo, intent, pluginInfo);
                            context.getApplicationContext().bindService(interceptIntent, conn, flags);
                        } catch (Exception e) {
                            Logger.error(getTag(),
                                    "bind service fail, intent:" + intent + " service name:"
                                            + dynamicServiceInfo.componentInfo.name + " plugin:" + dynamicServiceInfo.pluginInfo.name, e);
                        }
                    } else {
                        Logger.error(getTag(), "bind service: " + intent + ", dynamic service info is null, maybe not exist.");
                    }
                }
            });
            return false;
        }
        Logger.error(TAG, "bind service: " + intent + ", dynamic service info: " + dynamicServiceInfo.componentInfo.name + ", start it.");
        try {
            Intent interceptIntent = DynamicProcessManager.getInstance().buildIntent(dynamicServiceInfo, intent, pluginInfo);
            return context.getApplicationContext().bindService(interceptIntent, conn, flags);
        } catch (Exception e) {
            Logger.error(TAG, "bind service fail, intent:" + intent + " service name:"
                    + dynamicServiceInfo.componentInfo.name + " plugin:" + dynamicServiceInfo.pluginInfo.name, e);
        }
        return false;
    }

    /**
     * Same decision rules as shouldProxyActivity, but using resolveService; a ResolveInfo without
     * serviceInfo counts as unresolved and is proxied.
     */
    public static boolean shouldProxyService(Intent intent, Context hostContext, AgilePlugin agilePlugin) {
        if (!agilePlugin.isDynamicProxyEnable()) {
            return false;
        }
        PackageManager packageManager = hostContext.getPackageManager();
        ResolveInfo resolveServiceInfo = packageManager.resolveService(intent, 0);
        if (resolveServiceInfo == null || resolveServiceInfo.serviceInfo == null) {
            return true;
        }
        if (agilePlugin.getBaseApplication().getPackageName().equals(resolveServiceInfo.serviceInfo.packageName)) {
            return false;
        }
        if (agilePlugin.getApplication().getPackageName().equals(resolveServiceInfo.serviceInfo.packageName)) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to findServiceInfo; used for the repeated lookup after installPluginThen.
     */
    public static DynamicComponentInfo loadServiceInfo(Context context, String pluginName, Intent intent) {
        return findServiceInfo(context, pluginName, intent);
    }

}
