/*
 * Resolves every plugin path from one root directory. It creates the directories a caller will
 * write into, while file paths and version roots are only computed. Two lazily made singletons
 * share this logic and differ only in their root. Each is built from the application context of
 * its first caller and then reused.
 */
package config;

import android.content.Context;

import java.io.File;

/**
 * Where the agile plugin runtime keeps each plugin: execute/NAME/VERSION holds the apk, its
 * unpacked dex and so library; data/NAME is the plugin's own data (files, cache, databases,
 * shared preferences). The internal instance lies under the app's private dir, the external one
 * under its external files dir.
 */
public class PathManager {
    private static PathManager sInternal;
    private static PathManager sExternal;

    private final File mRoot;

    private PathManager(File root) {
        mRoot = root;
    }

    public static synchronized PathManager getInstance(Context context) {
        if (sInternal == null) {
            sInternal = new PathManager(context.getApplicationContext().getDir("agile_plugin", Context.MODE_PRIVATE));
        }
        return sInternal;
    }

    public static synchronized PathManager getExternalInstance(Context context) {
        if (sExternal == null) {
            // getExternalFilesDir gives null when external storage is unavailable, and in that
            // case the external instance falls back to the internal files dir.
            File ext = context.getApplicationContext().getExternalFilesDir(null);
            sExternal = new PathManager(new File(ext != null ? ext : context.getApplicationContext().getFilesDir(), "agile_plugin"));
        }
        return sExternal;
    }

    private static File dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public String getPrivateExecutePath(String pluginName) {
        return new File(mRoot, "execute/" + pluginName).getAbsolutePath();
    }

    public String getExecutePath(String pluginName, String version) {
        // Each version gets its own directory, e.g. plugin foo at version 2 gives
        // ROOT/execute/foo/2.
        return new File(getPrivateExecutePath(pluginName), String.valueOf(version)).getAbsolutePath();
    }

    public String getApkFilePath(String pluginName, String version) {
        // Gives e.g. ROOT/execute/foo/2/foo.apk, and unlike the dex and lib paths no directory is
        // created here.
        return new File(getExecutePath(pluginName, version), pluginName + ".apk").getAbsolutePath();
    }

    public String getDexOptPath(String pluginName, String version) {
        return dir(new File(getExecutePath(pluginName, version), "dex")).getAbsolutePath();
    }

    public String getSoLibPath(String pluginName, String version) {
        return dir(new File(getExecutePath(pluginName, version), "lib")).getAbsolutePath();
    }

    public String getCheckCodePath(String pluginName) {
        // Kept beside the version directories rather than inside one, so it is shared by all
        // versions of the plugin.
        return new File(getPrivateExecutePath(pluginName), "check_code").getAbsolutePath();
    }

    public String getPrivateDataPath(String pluginName) {
        // Creates the plugin's data root on each call, so every data directory below it has its
        // parent.
        return dir(new File(mRoot, "data/" + pluginName)).getAbsolutePath();
    }

    public File getDataDir(String pluginName) {
        return new File(getPrivateDataPath(pluginName));
    }

    public File getFilesDir(String pluginName) {
        return dir(new File(getPrivateDataPath(pluginName), "files"));
    }

    public File getCacheDir(String pluginName) {
        return dir(new File(getPrivateDataPath(pluginName), "cache"));
    }

    public File getDatabaseDir(String pluginName) {
        return dir(new File(getPrivateDataPath(pluginName), "databases"));
    }

    public File getDir(String pluginName, String name) {
        // Named like the app_ directories Android makes for Context.getDir.
        return dir(new File(getPrivateDataPath(pluginName), "app_" + name));
    }

    public File getExternalFilesDirForPlugin(String pluginName, String type) {
        // A null type gives the files directory itself, while e.g. type Pictures gives
        // ROOT/data/NAME/files/Pictures.
        return type == null ? getFilesDir(pluginName) : dir(new File(getFilesDir(pluginName), type));
    }

    public File getExternalMediaDir(String pluginName) {
        return dir(new File(getPrivateDataPath(pluginName), "media"));
    }

    /** The name under which the host keeps the plugin's shared preferences file. */
    public String getSharedPrefsFile(String name, String pluginName) {
        // For name settings and plugin foo this gives agile_foo_settings.
        return "agile_" + pluginName + "_" + name;
    }
}
