/*
 * Wraps a host Context so plugin code sees the plugin's class loader, resources, application and
 * ApplicationInfo, while the package name, PackageManager and system services still come from the
 * host. Outgoing intents first pass PluginInstaller.checkIntent, then DynamicProxyHelper gets the
 * first chance to start or bind plugin components, and only if it declines does the framework
 * handle the call. mResources starts null, so initResources must run before getResources,
 * getAssets or createConfigurationContext are used. The derived contexts built here share the same
 * class loader and plugin object.
 */
package com.calbetra.agileplugin.runtime;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.dynamic.DynamicProxyHelper;

import config.PathManager;

import utils.PluginInstaller;

public class PluginContext extends ContextThemeWrapper {
    protected Context mBaseContext;
    protected ClassLoader mClassLoader;
    protected Resources mResources = null;
    protected AgilePlugin mAgilePlugin;
    protected Resources mHostResources = null;

    public PluginContext(Context hostcontext, ClassLoader loader, AgilePlugin plugin) {
        // Theme resource 0 makes the wrapper fall back to the default theme.
        super(hostcontext, 0);
        mAgilePlugin = plugin;
        mBaseContext = hostcontext;
        mClassLoader = loader;
    }

    @Override
    @TargetApi(17)
    public Context createDisplayContext(Display display) {
        if (display == null) {
            throw new IllegalArgumentException("display must not be null");
        }
        Context ctx = mBaseContext.createDisplayContext(display);
        // Only mResources is carried over, so the display context keeps the original resources;
        // mHostResources stays null on the copy.
        PluginContext context = new PluginContext(ctx, mClassLoader, mAgilePlugin);
        context.mResources = mResources;
        return context;
    }

    public void reviseBundleClassLoader(Bundle extras) {
        if (extras != null) {
            // Parcelables in the bundle then unmarshal with plugin classes rather than the host
            // loader.
            extras.setClassLoader(mClassLoader);
        }
    }

    @Override
    public Context getApplicationContext() {
        // Plugin code gets the plugin's Application object, not the host's.
        return mAgilePlugin.getApplication();
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        PluginInstaller.checkIntent(service, mAgilePlugin);
        // A true result means the plugin service was bound by the helper, so the framework is
        // skipped.
        if (DynamicProxyHelper.bindPluginService(mAgilePlugin, service, conn, flags, this)) {
            return true;
        }
        return super.bindService(service, conn, flags);
    }

    @Override
    public int checkSelfPermission(String permission) {
        int r = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android M the result stays 0, which equals PackageManager.PERMISSION_GRANTED.
            r = mBaseContext.checkSelfPermission(permission);
        }
        return r;
    }

    public Context createAttachContext(Context baseContext) {
        if (baseContext == null) {
            throw new IllegalArgumentException("baseContext must not be null");
        }
        // Rebinds the plugin loader and resources onto another base context, such as one attached
        // to a component.
        PluginContext context = new PluginContext(baseContext, mClassLoader, mAgilePlugin);
        context.mResources = mResources;
        return context;
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        if (overrideConfiguration == null) {
            throw new IllegalArgumentException("overrideConfiguration must not be null");
        }
        PluginContext mPluginContext = new PluginContext(
                mBaseContext, mClassLoader, mAgilePlugin);
        // Builds fresh MergedResources from the current assets and metrics plus the override; it
        // needs mResources set and reuses the stored host resources.
        mPluginContext.initResources(
                mResources.getAssets(),
                mResources.getDisplayMetrics(),
                overrideConfiguration,
                mHostResources);
        return mPluginContext;
    }

    @Override
    public AssetManager getAssets() {
        return mResources.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    @Override
    public PackageManager getPackageManager() {
        return mBaseContext.getPackageManager();
    }

    @Override
    public String getPackageResourcePath() {
        // Resource path and code path both resolve to the plugin APK's sourceDir.
        return mAgilePlugin.getPackageInfo().applicationInfo.sourceDir;
    }

    @Override
    public String getPackageCodePath() {
        return mAgilePlugin.getPackageInfo().applicationInfo.sourceDir;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return mAgilePlugin.getPackageInfo().applicationInfo;
    }

    public PathManager getPathManager() {
        return PathManager.getInstance(mBaseContext);
    }


    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Every intent is checked; a null array throws NullPointerException.
        for (Intent intent : intents) {
            PluginInstaller.checkIntent(intent, mAgilePlugin);
        }
        reviseBundleClassLoader(options);
        // Unlike startActivity, this path never consults DynamicProxyHelper.
        super.startActivities(intents, options);
    }

    @Override
    public void startActivities(Intent[] intents) {
        for (Intent intent : intents) {
            PluginInstaller.checkIntent(intent, mAgilePlugin);
        }
        super.startActivities(intents);
    }


    @Override
    public void startActivity(Intent intent, Bundle options) {
        PluginInstaller.checkIntent(intent, mAgilePlugin);
        reviseBundleClassLoader(options);
        // The class loader is fixed on options before the helper sees them; true means the helper
        // launched the activity.
        if (DynamicProxyHelper.startActivityWithContext(mAgilePlugin, this, intent, options)) {
            return;
        }
        super.startActivity(intent, options);
    }

    @Override
    public void startActivity(Intent intent) {
        PluginInstaller.checkIntent(intent, mAgilePlugin);
        if (DynamicProxyHelper.startActivityWithContext(mAgilePlugin, this, intent, null)) {
            return;
        }
        super.startActivity(intent);
    }

    @Override
    public ComponentName startService(Intent service) {
        PluginInstaller.checkIntent(service, mAgilePlugin);
        // A non-null component means a plugin service took the intent; null falls through to the
        // framework.
        ComponentName cp = DynamicProxyHelper.startPluginService(mAgilePlugin, service, this);
        if (cp != null) {
            return cp;
        } else {
            return super.startService(service);
        }
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        PluginInstaller.checkIntent(intent, mAgilePlugin);
        // Static receivers declared by the plugin get the intent before the package is rewritten.
        DynamicProxyHelper.dispatchStaticReceiverBroadcast(mAgilePlugin.getPluginInfo(), intent, this);
        // For example, an intent addressed to the plugin's package name is readdressed to the
        // host's package before the system sends it.
        if (intent.getPackage() != null && intent.getPackage().equals(mAgilePlugin.getPackageInfo().packageName)) {
            intent.setPackage(mBaseContext.getPackageName());
        }
        super.sendBroadcast(intent, receiverPermission);
    }


    @Override
    public boolean stopService(Intent service) {
        PluginInstaller.checkIntent(service, mAgilePlugin);
        // Only the intent check is added; stopping is left to the framework.
        return super.stopService(service);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        PluginInstaller.checkIntent(intent, mAgilePlugin);
        DynamicProxyHelper.dispatchStaticReceiverBroadcast(mAgilePlugin.getPluginInfo(), intent, this);
        // Broadcasts addressed to the plugin's package are redirected to the host package
        if (intent.getPackage() != null && intent.getPackage().equals(mAgilePlugin.getPackageInfo().packageName)) {
            intent.setPackage(mBaseContext.getPackageName());
        }
        super.sendBroadcast(intent);
    }

    @Override
    public String getPackageName() {
        // Reports the host package; ThirdPluginContext returns the plugin's instead.
        return mBaseContext.getPackageName();
    }


    @Override
    public Resources getResources() {
        return this.mResources;
    }

    public void initResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Resources hostResources) {
        this.mHostResources = hostResources;
        // The host resources are kept so createConfigurationContext can rebuild MergedResources
        // with them.
        this.mResources = new MergedResources(assets, metrics, config, this.mHostResources, this.mAgilePlugin);
    }

    @Override
    public Object getSystemService(String name) {
        Object r = mBaseContext.getSystemService(name);
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            // The inflater is cloned onto this context so that inflated views get the plugin class
            // loader and resources.
            r = ((LayoutInflater)r).cloneInContext(this);
        }
        return r;
    }
}
