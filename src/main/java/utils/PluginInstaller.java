package utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.calbetra.agileplugin.AgilePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import loader.Downloader;
import loader.LoaderRegistry;
import model.UpdateResult;

/**
 * Puts a plugin's apk in place (copied from a local file or asset, or downloaded through the
 * host's downloader in LoaderRegistry, else over plain HTTP) and adapts intents and application
 * info to the plugin.
 */
public class PluginInstaller {
    private static final long DOWNLOAD_TIMEOUT_SECONDS = 60;

    public static ClassLoader getBaseClassLoader(Application application, ClassLoader classLoader) {
        if (classLoader != null) {
            return classLoader;
        }
        return application != null ? application.getClassLoader() : PluginInstaller.class.getClassLoader();
    }

    /** localPath is a file path or "asset://NAME". */
    public static void installLocalApk(AgilePlugin plugin, Context context, String localPath, String apkFilePath)
        throws IOException {
        InputStream in;
        if (localPath.startsWith("asset://")) {
            in = context.getAssets().open(localPath.replace("asset://", ""));
        } else {
            in = new FileInputStream(localPath);
        }
        FileUtils.copy(in, new File(apkFilePath));
    }

    /** Downloads the apk and checks it against the plugin info's md5 when one is given. */
    public static void installRemoteApk(AgilePlugin plugin, String remotePath, String apkFilePath) throws IOException {
        if (remotePath == null || remotePath.isEmpty()) {
            throw new IOException("no remote path for plugin " + plugin.getPluginName());
        }
        File target = new File(apkFilePath);
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("mkdirs fail: " + dir);
        }
        Downloader downloader = LoaderRegistry.getDownloader();
        if (downloader != null) {
            final CountDownLatch latch = new CountDownLatch(1);
            final String[] error = {"download timeout"};
            downloader.load(remotePath, dir.getAbsolutePath(), target.getName(), new Downloader.Callback() {
                @Override
                public void onDownloaded(File file) {
                    error[0] = file != null && file.exists() ? null : "downloaded file missing";
                    latch.countDown();
                }

                @Override
                public void onDownloadFailed(int code, String message) {
                    error[0] = "download fail " + code + ": " + message;
                    latch.countDown();
                }
            });
            try {
                latch.await(DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException("download interrupted", e);
            }
            if (error[0] != null) {
                target.delete();
                throw new IOException(error[0] + ": " + remotePath);
            }
        } else {
            HttpURLConnection conn = (HttpURLConnection) new URL(remotePath).openConnection();
            try {
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("download fail " + code + ": " + remotePath);
                }
                FileUtils.copy(conn.getInputStream(), target);
            } finally {
                conn.disconnect();
            }
        }
        String md5 = plugin.getPluginInfo() == null ? null : plugin.getPluginInfo().md5;
        if (md5 != null && !md5.equalsIgnoreCase(Md5Utils.getFileMd5(target))) {
            target.delete();
            throw new IOException("md5 not match: " + remotePath);
        }
    }

    /**
     * Asks for a newer version of the plugin. The runtime has no update source of its own (the
     * host's updater brings new versions), so the answer is "nothing newer".
     */
    public static UpdateResult update(AgilePlugin plugin, Application application) {
        UpdateResult result = new UpdateResult(plugin.getPluginName(), 0);
        result.version = plugin.getVersionCode();
        result.note = "no newer version";
        return result;
    }

    public static String readCheckCode(Context context, String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                byte[] data = new byte[(int) new File(path).length()];
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
                return new String(data, 0, off);
            } finally {
                StreamUtils.closeQuietly(in);
            }
        } catch (IOException e) {
            return "";
        }
    }

    /** A third-party plugin runs in the host's process under its own package name. */
    public static void fixApplicationInfo(ApplicationInfo info) {
        if (info.processName == null) {
            info.processName = info.packageName;
        }
        if (info.dataDir != null) {
            new File(info.dataDir).mkdirs();
        }
    }

    /**
     * An intent a plugin sends to one of its own components names the plugin's package: the
     * component is declared under the host's, so the package is turned into the host's, and
     * extras are read with the plugin's class loader.
     */
    public static void checkIntent(Intent intent, AgilePlugin plugin) {
        if (intent == null || plugin == null) {
            return;
        }
        ComponentName component = intent.getComponent();
        PackageInfo packageInfo = plugin.getPackageInfo();
        if (component != null && packageInfo != null && component.getPackageName().equals(packageInfo.packageName)) {
            intent.setComponent(new ComponentName(plugin.getBaseApplication().getPackageName(), component.getClassName()));
        }
        if (plugin.getClassLoader() != null) {
            intent.setExtrasClassLoader(plugin.getClassLoader());
        }
    }
}
