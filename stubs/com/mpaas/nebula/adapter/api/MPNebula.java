// Stand-in for mPaaS Nebula's entry points: plugin registration by class name and actions, opening a URL or an app
// in the page screen (nebulacore.ui.H5Activity), the custom view and UA providers, and the offline packages (preset
// ones from assets; there is no package server, so updates and downloads report failure).
package com.mpaas.nebula.adapter.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulacore.appcenter.H5AppProviderImpl;
import com.alipay.mobile.nebulacore.appcenter.center.H5AppCenter;
import com.alipay.mobile.nebulacore.plugin.H5PluginRegistry;
import com.alipay.mobile.nebulacore.ui.H5Activity;

public class MPNebula {

    /** Registers a plugin class for the actions; each new page makes its own instance (scope "page"). */
    public static void registerH5Plugin(String className, String bundleName, String scope, String[] actions) {
        H5PluginRegistry.register(className, scope, actions);
    }

    public static void setCustomViewProvider(H5ViewProvider provider) {
        Nebula.setViewProvider(provider);
    }

    public static void setUa(H5UaProvider provider) {
        H5Utils.setProvider(H5UaProvider.class.getName(), provider);
    }

    public static void startUrl(String url) {
        startUrl(url, null);
    }

    public static void startUrl(String url, Bundle params) {
        Bundle bundle = params != null ? new Bundle(params) : new Bundle();
        bundle.putString("url", url);
        open(bundle);
    }

    public static void startApp(String appId) {
        startApp(appId, null);
    }

    /** Opens the app's page: params "url" (a path is taken on the app's host), else its entry page. */
    public static void startApp(String appId, Bundle params) {
        Bundle bundle = params != null ? new Bundle(params) : new Bundle();
        bundle.putString("appId", appId);
        H5AppCenter.setupPage(bundle, true, false);
        open(bundle);
    }

    private static void open(Bundle bundle) {
        Context context = H5Utils.getContext();
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Registers the preset packages: the list asset and each package's asset. */
    public static void loadOfflineNebula(String jsonFileName, MPNebulaOfflineInfo[] infos) {
        H5AppProviderImpl store = H5AppProviderImpl.getInstance();
        store.loadPresetList(jsonFileName);
        if (infos != null) {
            for (MPNebulaOfflineInfo info : infos) {
                store.addPreset(info.offlineFileName, info.appId, info.version);
            }
        }
    }

    public static void updateAllApp(MpaasNebulaUpdateCallback callback) {
        updateAllApp(callback, false);
    }

    /** No package server answers, so the update reports no change. */
    public static void updateAllApp(MpaasNebulaUpdateCallback callback, boolean force) {
        if (callback != null) {
            callback.onResult(false, false, "unavailable");
        }
    }

    public static void installApp(String appId, final MpaasNebulaInstallCallback callback) {
        H5AppProvider provider = H5Utils.getProvider(H5AppProvider.class.getName());
        String version = provider.getVersion(appId);
        if (provider.isInstalled(appId, version)) {
            if (callback != null) {
                callback.onAppHasInstalled(appId, version);
            }
            return;
        }
        provider.installApp(appId, version, (success, update) -> {
            if (callback != null) {
                callback.onResult(success, false);
            }
        });
    }

    public static void downloadApp(String appId, MpaasNebulaDownloadCallback callback) {
        H5AppProvider provider = H5Utils.getProvider(H5AppProvider.class.getName());
        provider.downloadApp(appId, provider.getVersion(appId), callback);
    }

    public static void deleteAppInfo(String appId) {
        H5AppProviderImpl.getInstance().deleteAppInfo(appId);
    }
}
