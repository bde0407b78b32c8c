// Stand-in for the H5 container's offline-package store: app records from the preset list, packages shipped in
// assets (zip archives) installed into the app's files; there is no package server, so downloads fail.
package com.alipay.mobile.nebulacore.appcenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.appcenter.download.H5DownloadCallback;
import com.alipay.mobile.nebula.appcenter.download.H5DownloadRequest;
import com.alipay.mobile.nebula.appcenter.model.AppInfo;
import com.alipay.mobile.nebula.callback.H5AppInstallCallback;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class H5AppProviderImpl implements H5AppProvider {

    private static final String TAG = "H5AppProviderImpl";
    private static final H5AppProviderImpl INSTANCE = new H5AppProviderImpl();

    private final Map<String, AppInfo> apps = new HashMap<>();
    /** appId -> asset name of the package shipped with the app. */
    private final Map<String, String> presetAssets = new HashMap<>();

    public static H5AppProviderImpl getInstance() {
        return INSTANCE;
    }

    /** Reads the preset app list ({"data":[{app_id, version, vhost, main_url, package_url}]}) from assets. */
    public synchronized void loadPresetList(String assetName) {
        Context context = H5Utils.getContext();
        if (context == null || assetName == null) {
            return;
        }
        try (InputStream in = context.getAssets().open(assetName)) {
            JSONObject root = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            JSONArray data = root != null ? root.getJSONArray("data") : null;
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    AppInfo info = data.getJSONObject(i).toJavaObject(AppInfo.class);
                    if (info != null && info.app_id != null) {
                        apps.put(info.app_id, info);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            H5Log.w(TAG, "no preset list " + assetName + ": " + e.getMessage());
        }
    }

    /** A package shipped in assets under the given name, for the app and version. */
    public synchronized void addPreset(String assetName, String appId, String version) {
        AppInfo info = apps.get(appId);
        if (info == null) {
            info = new AppInfo();
            info.app_id = appId;
            apps.put(appId, info);
        }
        if (info.version == null) {
            info.version = version;
        }
        presetAssets.put(appId + "-" + version, assetName);
    }

    public synchronized void deleteAppInfo(String appId) {
        apps.remove(appId);
    }

    /** The folder of the installed package of the app's current version, or null. */
    public synchronized File getInstallDir(String appId) {
        AppInfo info = apps.get(appId);
        if (info == null || info.version == null) {
            return null;
        }
        File dir = installDir(appId, info.version);
        return dir != null && dir.isDirectory() ? dir : null;
    }

    private File installDir(String appId, String version) {
        Context context = H5Utils.getContext();
        return context == null ? null : new File(context.getFilesDir(), "h5apps/" + appId + "/" + version);
    }

    @Override
    public synchronized AppInfo getAppInfo(String appId) {
        return apps.get(appId);
    }

    @Override
    public synchronized String getVersion(String appId) {
        AppInfo info = apps.get(appId);
        return info != null && info.version != null ? info.version : "";
    }

    @Override
    public synchronized boolean isInstalled(String appId, String version) {
        File dir = installDir(appId, version);
        return dir != null && dir.isDirectory();
    }

    @Override
    public synchronized boolean isAvailable(String appId, String version) {
        return presetAssets.containsKey(appId + "-" + version);
    }

    @Override
    public void installApp(String appId, String version, H5AppInstallCallback callback) {
        boolean installed = isInstalled(appId, version) || unpack(appId, version);
        if (callback != null) {
            callback.onResult(installed, false);
        }
    }

    @Override
    public void downloadApp(String appId, String version, H5DownloadCallback callback) {
        if (callback == null) {
            return;
        }
        H5DownloadRequest request = new H5DownloadRequest();
        request.setAppId(appId);
        request.setVersion(version);
        AppInfo info = getAppInfo(appId);
        request.setDownloadUrl(info != null ? info.package_url : null);
        // Every download fails at once with code -1 in this stub, unlike the container's provider,
        // which fetches the package from package_url.
        callback.onFailed(request, -1, "no package server");
    }

    private boolean unpack(String appId, String version) {
        String asset;
        synchronized (this) {
            asset = presetAssets.get(appId + "-" + version);
        }
        File dir = installDir(appId, version);
        if (asset == null || dir == null) {
            return false;
        }
        try (ZipInputStream zip = new ZipInputStream(H5Utils.getContext().getAssets().open(asset))) {
            ZipEntry entry;
            boolean any = false;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    os.write(readAll(zip));
                }
                any = true;
            }
            return any;
        } catch (IOException e) {
            H5Log.w(TAG, "cannot install " + asset + ": " + e.getMessage());
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
